/*
 * Submits a recharge code by GET with a client value, and parses the reply into a HeadResponse.
 * The constructor stores the code as given and client as text. All three getters read the same
 * RequestNumber.UBIT_RECHARGE constant, including the method name, which the other requests in
 * this document give as a literal.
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

public class UBitRechargeRequest extends SofaRequest<HeadResponse> {

    /**
     * client is sent as decimal text, for example 2 becomes "2". The code string is stored
     * unchanged.
     */
    public UBitRechargeRequest(String code, int client, SofaResponseListener<HeadResponse> listener) {
        super(Method.GET, listener);
        requestParams.put("code", code);
        requestParams.put("client", String.valueOf(client));
    }

    @Override
    protected String getServerUrl() {
        // The URL comes from UBIT_RECHARGE, like the method name and interface number below.
        return RequestNumber.UBIT_RECHARGE.url();
    }

    @Override
    protected Response<HeadResponse> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // The header charset is tried first; the catch covers only a charset name the JVM does
            // not support.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<HeadResponse> result;

        try {
            // Only the reply head is parsed, so success or failure must be read from the
            // HeadResponse fields.
            HeadResponse headResponse = ParserUtils.parseHeadResponse(data);
            result = Response.success(headResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Malformed JSON yields a ParseError result.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getMethodName() {
        // Read from the constant, so all three endpoint values stay in one place and change
        // together.
        return RequestNumber.UBIT_RECHARGE.method();
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.UBIT_RECHARGE.number();
    }
}
