/*
 * Sets the status and pay type of one of a user's orders with a GET request and parses the reply
 * into a PayCallBackEntity. The constructor turns every argument into a string in the inherited
 * parameter map. parseNetworkResponse decodes the body by its declared charset, hands it to
 * ParserUtils and turns any JSON failure into a ParseError. The URL and interface number come from
 * ORDER_STATUS_POST.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.PayCallBackEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 设置订单状态 接口请求类
 */
public class OrderSetStatusRequest extends SofaRequest<PayCallBackEntity> {
    public OrderSetStatusRequest(String uid, String orderId, int status, int payType,
                                 String bindPhone, SofaResponseListener<PayCallBackEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("orderId", orderId);
        // status and payType are ints rendered as decimal text, so status 2 and payType 1 become
        // "2" and "1".
        requestParams.put("status", String.valueOf(status));
        requestParams.put("payType", String.valueOf(payType));
        requestParams.put("bindPhone", String.valueOf(bindPhone));
    }

    @Override
    protected Response<PayCallBackEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        try {
            // The parser returns a PayCallBackEntity rather than the HeadResponse the deal status
            // request yields, so listeners of this request receive that type.
            PayCallBackEntity data = ParserUtils.parsePayCallBack(jsonString);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.ORDER_STATUS_POST.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.order.status.post";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.ORDER_STATUS_POST.number();
    }
}
