/*
 * Adds, changes or deletes a delivery address according to the action code. It copies every field
 * of the given DeliveryAddress into the inherited requestParams of a GET request. The reply is
 * parsed into the full address list, so the caller can refresh its list from one round trip.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.DeliveryAddress;
import com.altenor.mobile.mall.request.data.entity.DeliveryAddressListEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 新增、修改或删除收货地址请求类
 */
public class AddressSetRequest extends SofaRequest<DeliveryAddressListEntity> {

    /**
     * @param action 操作类型, 见 AddressAction (0 修改, 1 新增, 2 删除)
     */
    public AddressSetRequest(String uid, DeliveryAddress address, int action, SofaResponseListener<DeliveryAddressListEntity> listener) {
        // address must not be null: every getter below is called on it unconditionally, so a null
        // address throws NullPointerException while the request is being built.
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("action", String.valueOf(action));
        // The addressId is sent for every action, including add, so for a new address it carries
        // whatever id the object currently holds.
        requestParams.put("addressId", String.valueOf(address.getAddressId()));
        requestParams.put("receiver", address.getReceiver());
        requestParams.put("phone", address.getPhone());
        // Numeric region ids are sent as decimal text next to their names, for example provinceId
        // 11 becomes "11"; ids and names are not checked against each other.
        requestParams.put("provinceId", String.valueOf(address.getProvinceId()));
        requestParams.put("provinceName", address.getProvinceName());
        requestParams.put("cityId", String.valueOf(address.getCityId()));
        requestParams.put("cityName", address.getCityName());
        requestParams.put("areaId", String.valueOf(address.getAreaId()));
        requestParams.put("areaName", address.getAreaName());
        requestParams.put("address", address.getAddress());
    }

    @Override
    protected Response<DeliveryAddressListEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<DeliveryAddressListEntity> result;

        try {
            // The reply lists the saved address, so a new address gets its id from it.
            DeliveryAddressListEntity entity = ParserUtils.parseDeliveryAddressList(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A body that fails JSON parsing yields a ParseError rather than an exception.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.CRM_USER_ADDRESS_SET.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.crm.user.address.set";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.CRM_USER_ADDRESS_SET.number();
    }
}
