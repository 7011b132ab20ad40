/*
 * Requests a verification code by GET for a user id and phone number, and parses the reply into a
 * HeadResponse. The constructor turns the int flag into text and stores all three values in
 * requestParams. parseNetworkResponse decodes the body and hands it to
 * ParserUtils.parseHeadResponse. The getters tie the call to the SMS_SERVICE_CODE constant and a
 * literal method name.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class SMSCodeRequest extends SofaRequest<HeadResponse> {

    /**
     * isChange is sent as its decimal text, for example 1 becomes "1" and 0 becomes "0"; no range
     * is enforced.
     */
    public SMSCodeRequest(String uid, String phone, int isChange, SofaResponseListener<HeadResponse> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("phone", phone);
        requestParams.put("isChange", String.valueOf(isChange));
    }

    @Override
    protected Response<HeadResponse> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // Decodes with the header charset first; the catch below covers only an unsupported
            // charset name.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<HeadResponse> result;

        try {

            // Only the common head of the reply is parsed, so the listener receives no payload
            // beyond what HeadResponse holds.
            HeadResponse headResponse = ParserUtils.parseHeadResponse(data);
            result = Response.success(headResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Invalid JSON yields a ParseError result instead of an exception.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL and the interface number both come from SMS_SERVICE_CODE.
        return RequestNumber.SMS_SERVICE_CODE.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.sms-service.code";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.SMS_SERVICE_CODE.number();
    }
}
