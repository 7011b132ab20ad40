/*
 * Sends a POST that registers a member from a mobile number, password and verification code, and
 * turns the reply into a MemberInfoEntity. The constructor fills the inherited requestParams map.
 * The three getters give SofaRequest the endpoint URL, method name and interface number for this
 * call. parseNetworkResponse decodes the reply body into text and parses it.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class RegisterRequest extends SofaRequest<MemberInfoEntity> {

    /**
     * No argument is checked or trimmed here; each value is stored exactly as passed under its
     * fixed key.
     */
    public RegisterRequest(String mobile, String password, String code, SofaResponseListener<MemberInfoEntity> listener) {
        super(Method.POST, listener);
        requestParams.put("mobile", mobile);
        requestParams.put("password", password);
        requestParams.put("code", code);
    }

    @Override
    protected Response<MemberInfoEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // Uses the charset named in the response headers, or Volley's default when the headers
            // name none.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Only reached when the JVM rejects the header's charset name, so the body is still
            // decoded, with the platform default charset.
            data = new String(response.data);
        }
        Response<MemberInfoEntity> result;

        try {
            MemberInfoEntity registerResult = ParserUtils.parseMemberInfo(data);
            // On success the result carries the parsed entity and cache metadata built from the
            // response headers.
            result = Response.success(registerResult, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Malformed JSON is wrapped in a ParseError so Volley reports it through its error
            // path instead of throwing.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL and the interface number come from the same RequestNumber constant, which keeps
        // the pair matched.
        return RequestNumber.CRM_USER_REGISTER.url();
    }

    @Override
    protected String getMethodName() {
        // The method name is a literal, so it must be changed by hand if the endpoint constant
        // changes.
        return "com.sofagou.crm.user.register";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.CRM_USER_REGISTER.number();
    }
}
