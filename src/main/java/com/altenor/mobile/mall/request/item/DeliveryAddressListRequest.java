/*
 * Fetches a user's saved delivery addresses with a GET that carries the uid. It decodes the body
 * with the header charset and parses it with ParserUtils.parseDeliveryAddressList.
 * AddressSetRequest uses the same parser and entity for its reply, so both requests return a
 * DeliveryAddressListEntity.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.DeliveryAddressListEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 收货地址列表请求类
 */
public class DeliveryAddressListRequest extends SofaRequest<DeliveryAddressListEntity> {

    public DeliveryAddressListRequest(String uid, SofaResponseListener<DeliveryAddressListEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
    }

    @Override
    protected Response<DeliveryAddressListEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the header charset is unsupported,
            // so decoding does not throw here.
            data = new String(response.data);
        }
        Response<DeliveryAddressListEntity> result;

        try {
            DeliveryAddressListEntity entity = ParserUtils.parseDeliveryAddressList(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A JSONException is turned into a ParseError so the failure goes to Volley's error
            // path.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL and the interface number both come from CRM_USER_ADDRESS_GET.
        return RequestNumber.CRM_USER_ADDRESS_GET.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.crm.user.address.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.CRM_USER_ADDRESS_GET.number();
    }
}
