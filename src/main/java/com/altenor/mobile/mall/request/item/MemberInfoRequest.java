/*
 * Fetches one user's member information with a GET request keyed by uid and parses the JSON reply
 * into a MemberInfoEntity. The constructor fills the inherited requestParams map. Volley later
 * calls parseNetworkResponse off the main thread, and the three getters tell the base class which
 * endpoint, method name and interface number to use.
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

/**
 * 会员信息请求类
 */
public class MemberInfoRequest extends SofaRequest<MemberInfoEntity> {
    public MemberInfoRequest(String uid, SofaResponseListener<MemberInfoEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
    }

    @Override
    protected Response<MemberInfoEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // Uses the charset named in the Content-Type header, or ISO-8859-1 when the header
            // names none.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Reached only when the JVM does not know that charset name; the bytes are then
            // decoded with the platform default charset.
            jsonString = new String(response.data);
        }

        try {
            MemberInfoEntity data = ParserUtils.parseMemberInfo(jsonString);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Malformed JSON is reported to Volley as a ParseError rather than as a success.
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.USER_MEMBER.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.user.member.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.USER_MEMBER.number();
    }
}
