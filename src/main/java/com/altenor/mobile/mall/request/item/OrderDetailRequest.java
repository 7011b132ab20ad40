/*
 * Loads one page of the line items of a single order for a user and parses the reply into a
 * PageEntity of OrderDetail. It sends uid, page and orderId as GET parameters. The ORDER_DETAIL
 * entry of RequestNumber supplies the endpoint and interface number, while the method name is a
 * fixed string.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.OrderDetail;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 订单详情列表请求类
 */
public class OrderDetailRequest extends SofaRequest<PageEntity<OrderDetail>> {
    public OrderDetailRequest(String uid, int page, String orderId, SofaResponseListener<PageEntity<OrderDetail>> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        // The page number is sent as decimal text, so page 3 becomes "3". No range check is made
        // here, so zero or negative values pass through unchanged.
        requestParams.put("page", String.valueOf(page));
        requestParams.put("orderId", orderId);
    }

    @Override
    protected Response<PageEntity<OrderDetail>> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        try {
            // ParserUtils builds the paged result; any JSONException it throws is turned into a
            // ParseError below.
            PageEntity<OrderDetail> data = ParserUtils.parseOrderDetail(jsonString);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.ORDER_DETAIL.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.order.detail.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.ORDER_DETAIL.number();
    }
}
