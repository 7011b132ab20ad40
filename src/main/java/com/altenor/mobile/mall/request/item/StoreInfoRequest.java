/*
 * Fetches base information for stores by GET and parses the reply into a StoreInfoListEntity. The
 * constructor sends one storeIds string. parseNetworkResponse decodes the body and uses
 * ParserUtils.parseStoreInfoList. The endpoint URL and interface number come from STORE_BASE_INFO,
 * and the method name is a literal.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.StoreInfoListEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class StoreInfoRequest extends SofaRequest<StoreInfoListEntity> {
    /**
     * storeIds is one string sent unchanged. This class does no splitting, joining or validation,
     * so its format is whatever the caller builds.
     */
    public StoreInfoRequest(String storeIds, SofaResponseListener<StoreInfoListEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("storeIds", storeIds);
    }

    @Override
    protected Response<StoreInfoListEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // Uses the charset from the response headers; the catch covers only a charset name the
            // JVM rejects.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<StoreInfoListEntity> result;

        try {
            // The parsed list object is returned whole; this method does no filtering or ordering.
            StoreInfoListEntity list = ParserUtils.parseStoreInfoList(data);
            result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A JSONException turns into a ParseError result rather than propagating.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL and interface number both read STORE_BASE_INFO.
        return RequestNumber.STORE_BASE_INFO.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.store.base.info.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.STORE_BASE_INFO.number();
    }
}
