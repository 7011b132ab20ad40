/*
 * Submits a new order with a POST request. The constructor only keeps the order data in final
 * fields; getParams later packs them into an Order object, serializes it with Gson and sends the
 * whole JSON as one form parameter. The reply is decoded and parsed into an OrderEntity, the same
 * type the pay type change request returns. The endpoint and interface number come from
 * ORDER_SUBMIT.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.post.Order;
import com.altenor.mobile.mall.request.data.post.OrderDetail;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 订单提交请求类
 */
public class OrderSubmitRequest extends SofaRequest<OrderEntity> {
    private final String uid;
    private final int addressId;
    private final String comeFrom;
    /**
     * The list is held by reference, not copied, so changes the caller makes to it before
     * getParams runs appear in the submitted JSON.
     */
    private final List<OrderDetail> orderDetailList;
    private final String phone;
    private final String couponCode;

    public OrderSubmitRequest(String uid, int addressId, String comeFrom, List<OrderDetail> orderDetailList, String phone,
                              String couponCode, SofaRequest.SofaResponseListener<OrderEntity> listener) {
        super(Method.POST, listener);
        this.uid = uid;
        this.addressId = addressId;
        this.comeFrom = comeFrom;
        this.orderDetailList = orderDetailList;
        this.phone = phone;
        this.couponCode = couponCode;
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
            OrderEntity data = ParserUtils.parseOrder(jsonString);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        Order order = new Order();
        order.setUid(uid);
        order.setAddressId(addressId);
        order.setComeFrom(comeFrom);
        order.setCouponCode(couponCode);
        order.setPhone(phone);
        order.setDetails(orderDetailList);

        Gson gson = new Gson();
        // By default Gson leaves out fields whose value is null, so a null coupon code or phone
        // removes that field from the JSON instead of sending a null value.
        String orderJson = gson.toJson(order);
        params.put("sofagou_param_json", orderJson);

        return params;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.ORDER_SUBMIT.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.order.submit";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.ORDER_SUBMIT.number();
    }
}
