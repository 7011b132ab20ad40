/*
 * Changes the payment type of one of a user's orders, sending uid, orderId and payType as GET
 * parameters. It parses the reply into an OrderEntity with the same parser that order submission
 * uses. RequestNumber.ORDER_CHANGE_PAYTYPE gives the URL and interface number, and the method name
 * is a fixed string.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 修改订单支付类型 接口请求类
 */
public class PayTypeChangeRequest extends SofaRequest<OrderEntity> {
    public PayTypeChangeRequest(String uid, String orderId, int payType, SofaResponseListener<OrderEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("orderId", orderId);
        // payType is sent as decimal text, so payType 3 goes out as "3"; any int is accepted here.
        requestParams.put("payType", String.valueOf(payType));
    }

    @Override
    protected Response<OrderEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        try {
            // A reply succeeds only if it passes the same parseOrder reading that an order
            // submission reply does; otherwise it fails as a ParseError.
            OrderEntity data = ParserUtils.parseOrder(jsonString);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.ORDER_CHANGE_PAYTYPE.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.order.change.paytype";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.ORDER_CHANGE_PAYTYPE.number();
    }
}
