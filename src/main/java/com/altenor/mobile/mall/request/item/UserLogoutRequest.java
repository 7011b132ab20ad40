/*
 * Sends a POST logout request with the same mobile, password and token keys as the login request,
 * and returns the parsed result typed as HeadResponse. The response body is decoded with the
 * charset from its headers and handed to ParserUtils.parseMemberInfo. The assignment compiles only
 * because that method's return type fits HeadResponse. URL and number come together from
 * RequestNumber.CRM_USER_LOGOUT.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class UserLogoutRequest extends SofaRequest<HeadResponse> {

    public UserLogoutRequest(String mobile, String password, String token, SofaResponseListener<HeadResponse> listener) {
        super(Request.Method.POST, listener);
        requestParams.put("mobile", mobile);
        requestParams.put("password", password);
        requestParams.put("token", token);
    }

    @Override
    protected Response<HeadResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString = "";
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<HeadResponse> result = null;
        try {
            // The same parser as the login request is used, so the reply is read with the
            // member-info layout and exposed only through the HeadResponse type.
            HeadResponse entity = ParserUtils.parseMemberInfo(jsonString);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.CRM_USER_LOGOUT.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.crm.user.logout";
    }


    @Override
    protected int getInterNumber() {
        return RequestNumber.CRM_USER_LOGOUT.number();
    }

}
