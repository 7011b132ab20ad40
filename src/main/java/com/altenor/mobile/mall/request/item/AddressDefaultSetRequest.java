/*
 * Marks one of a user's delivery addresses as default or not default through a GET request, with
 * uid, addressId and isDefault placed in the inherited requestParams map. The reply is parsed only
 * as a HeadResponse, so no address list comes back.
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
 * 设置默认收货地址请求类
 */
public class AddressDefaultSetRequest extends SofaRequest<HeadResponse> {

    public AddressDefaultSetRequest(String uid, int addressId, int isDefault, SofaResponseListener<HeadResponse> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("addressId", String.valueOf(addressId));
        // isDefault is sent as its decimal text, for example 1 becomes "1"; the value is not
        // checked against any range.
        requestParams.put("isDefault", String.valueOf(isDefault));
    }

    @Override
    protected Response<HeadResponse> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<HeadResponse> result;

        try {
            // Uses the generic head parser; a JSONException from it becomes a ParseError below.
            HeadResponse entity = ParserUtils.parseHeadResponse(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL and the number from getInterNumber come from the same RequestNumber constant;
        // keep them paired when changing the endpoint.
        return RequestNumber.CRM_USER_DEFAULT_ADDRESS_SET.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.crm.user.default.address.set";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.CRM_USER_DEFAULT_ADDRESS_SET.number();
    }
}
