/*
 * Asks the server to delete one order through a GET request that carries only orderId, and parses
 * the reply into a HeadResponse with the shared head-response parser. Unlike the other order
 * requests here, it adds no uid parameter. Its method name comes from the same RequestNumber entry
 * as its URL and interface number, so all three stay in step.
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

public class OrderDeleteRequest extends SofaRequest<HeadResponse> {
    public OrderDeleteRequest(String orderId, SofaResponseListener<HeadResponse> listener) {
        super(Method.GET, listener);
        requestParams.put("orderId", orderId);
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.ORDER_DELETE.url();
    }

    @Override
    protected Response<HeadResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // Decodes with the Content-Type charset, or ISO-8859-1 if none is given; an unknown
            // charset name drops to the platform default below.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        try {
            HeadResponse data = ParserUtils.parseHeadResponse(jsonString);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A JSON error yields no partial HeadResponse; the whole request fails as a
            // ParseError.
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getMethodName() {
        return RequestNumber.ORDER_DELETE.method();
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.ORDER_DELETE.number();
    }
}
