/*
 * Asks for an SMS verification code by GET for a phone number and parses the reply into a
 * HeadResponse. Every instance sends the same fixed userName and password values from the class
 * constants, along with the caller's phone. valiCode is sent only when the caller passes a
 * non-empty value. The getters bind the call to the SMS_CODE_GET constant.
 */
package com.altenor.mobile.mall.request.item;

import android.text.TextUtils;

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

public class SMSGeneralCodeRequest extends SofaRequest<HeadResponse> {
    /**
     * Static and final, so every request built by this class sends the same userName value.
     */
    private static final String USER_NAME = "valicode";
    private static final String PASSWORD = "YOUR_SMS_SERVICE_PASSWORD";

    public SMSGeneralCodeRequest(String phone,String valiCode, SofaResponseListener<HeadResponse> listener) {
        super(Method.GET, listener);
        // Both constant credentials go into requestParams on every construction, before the
        // caller's own values.
        requestParams.put("userName", USER_NAME);
        requestParams.put("password", PASSWORD);
        requestParams.put("phone", phone);
        // TextUtils.isEmpty is true for null and for "", so in both cases the key is left out of
        // the map entirely. A value such as "a1" is added. Without braces, this if governs only
        // the next statement.
        if (!TextUtils.isEmpty(valiCode))
        requestParams.put("valiCode",valiCode);
    }

    @Override
    protected Response<HeadResponse> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<HeadResponse> result;

        try {
            // Parses only the head of the reply; the outcome must be read from the HeadResponse
            // fields.
            HeadResponse headResponse = ParserUtils.parseHeadResponse(data);
            result = Response.success(headResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A JSONException becomes a ParseError result, so the method never throws on malformed
            // JSON.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL comes from SMS_CODE_GET, and getInterNumber below reads the same constant.
        return RequestNumber.SMS_CODE_GET.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.sms.valicode";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.SMS_CODE_GET.number();
    }
}
