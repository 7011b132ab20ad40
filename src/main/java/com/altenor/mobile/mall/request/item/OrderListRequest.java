/*
 * Loads one page of a user's orders through a GET request and parses the JSON into a PageEntity of
 * OrderInfo. It sends uid, orderType, page and provinceId, and all four constructor arguments go
 * into the inherited parameter map as strings. The ORDER_LIST entry of RequestNumber supplies the
 * URL and interface number, and the method name is a fixed string.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.OrderInfo;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 订单列表请求类
 */
public class OrderListRequest extends SofaRequest<PageEntity<OrderInfo>> {
    public OrderListRequest(String uid, int orderType, int page, int provinceId, SofaResponseListener<PageEntity<OrderInfo>> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        // The three int arguments become decimal text through String.valueOf. For example,
        // orderType 2, page 1 and provinceId 11 go out as "2", "1" and "11", and no range check is
        // made on any of them.
        requestParams.put("orderType", String.valueOf(orderType));
        requestParams.put("page", String.valueOf(page));
        requestParams.put("provinceId", String.valueOf(provinceId));
    }

    @Override
    protected Response<PageEntity<OrderInfo>> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the header's charset is unsupported, the platform default charset decodes the
            // bytes instead.
            jsonString = new String(response.data);
        }

        try {
            PageEntity<OrderInfo> data = ParserUtils.parseOrderList(jsonString);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.ORDER_LIST.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.order.list.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.ORDER_LIST.number();
    }
}
