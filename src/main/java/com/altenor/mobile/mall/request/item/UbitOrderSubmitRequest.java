/*
 * Submits an order by POST and parses the reply into an OrderEntity. The constructor only stores
 * the order fields. Each call to getParams packs them into an Order object and serialises it with
 * Gson, so the whole order travels as one JSON string under a single parameter key. The reply is
 * decoded with the header charset and handed to ParserUtils.parseOrder, and URL and number both
 * come from RequestNumber.UBIT_ORDER_SUBMIT.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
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

public class UbitOrderSubmitRequest extends SofaRequest<OrderEntity> {
    private final String uid;
    private final int addressId;
    private final String comeFrom;
    /**
     * Stored by reference, so any edit the caller makes to this list before getParams runs shows
     * up in the submitted JSON.
     */
    private final List<OrderDetail> orderDetailList;
    private final String phone;
    private final String couponCode;

    public UbitOrderSubmitRequest(String uid, int addressId, String comeFrom,
                                  List<OrderDetail> orderDetailList, String phone, String couponCode, SofaResponseListener<OrderEntity> listener) {
        // Nothing is put into requestParams here; the order reaches the server through the
        // getParams override instead.
        super(Request.Method.POST, listener);
        this.uid = uid;
        this.addressId = addressId;
        this.comeFrom = comeFrom;
        this.orderDetailList = orderDetailList;
        this.phone = phone;
        this.couponCode = couponCode;

    }

    @Override
    protected Response<OrderEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString = "";
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<OrderEntity> result = null;
        try {
            OrderEntity entity = ParserUtils.parseOrder(jsonString);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A new map and a new JSON string are built on every call, so the result always reflects
        // the current contents of orderDetailList.
        Map<String, String> params = new HashMap<>();
        //  通过转json传入
        Order order = new Order();
        order.setUid(uid);
        order.setAddressId(addressId);
        order.setComeFrom(comeFrom);
        order.setCouponCode(couponCode);
        order.setPhone(phone);
        order.setDetails(orderDetailList);
        // With Gson's default settings null fields are left out, so a null couponCode or phone
        // produces JSON with no such key at all rather than a null value.
        String orderJSON = new Gson().toJson(order);
        params.put("sofagou_param_json", orderJSON);
        return params;
    }


    @Override
    protected String getServerUrl() {
        return RequestNumber.UBIT_ORDER_SUBMIT.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.order.ubit.submit";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.UBIT_ORDER_SUBMIT.number();
    }

}
