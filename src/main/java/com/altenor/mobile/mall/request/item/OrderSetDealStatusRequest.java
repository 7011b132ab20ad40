/*
 * Sends a new deal status for one of a user's orders as the GET parameters uid, orderId and
 * dealStatus. It parses the reply into a HeadResponse with the same parser the order delete
 * request uses. The URL and interface number come from the ORDER_HANDLE_POST entry of
 * RequestNumber, and the method name is a fixed string.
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

/**
 * 订单设置处理状态 接口请求类
 */
public class OrderSetDealStatusRequest extends SofaRequest<HeadResponse> {
    public OrderSetDealStatusRequest(String uid, String orderId, int dealStatus, SofaResponseListener<HeadResponse> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("orderId", orderId);
        // dealStatus is sent as its decimal text, so a status of 1 goes out as "1".
        requestParams.put("dealStatus", String.valueOf(dealStatus));
    }

    @Override
    protected Response<HeadResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        try {
            HeadResponse data = ParserUtils.parseHeadResponse(jsonString);
            // The reply's cache headers are attached so Volley can store the entry if the request
            // allows caching.
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.ORDER_HANDLE_POST.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.order.handle.post";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.ORDER_HANDLE_POST.number();
    }
}
