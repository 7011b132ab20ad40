/*
 * Builds a GET request whose parameters are a user id, a MAC value, a TV model and an optional
 * interNums string, and turns the JSON reply into an InterfaceConfigListEntity. The constructor
 * fills the inherited requestParams map and parseNetworkResponse decodes and parses the body. The
 * three getters take the URL and the number from the same RequestNumber constant, so the two stay
 * paired.
 */
package com.altenor.mobile.mall.request.item;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.InterfaceConfigListEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class URLListRequest extends SofaRequest<InterfaceConfigListEntity> {

    public URLListRequest(String uid, String mac, String tvmodel, String interNums, SofaResponseListener<InterfaceConfigListEntity> listener) {
        super(Request.Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("mac", mac);
        requestParams.put("tvmodel", tvmodel);
        // TextUtils.isEmpty is true for both null and "", so passing either one leaves the
        // interNums key out entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(interNums)) {
            requestParams.put("interNums", interNums);
        }
    }

    @Override
    protected Response<InterfaceConfigListEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString = "";
        try {
            // Decodes with the charset named in the Content-Type header; if that name is not
            // supported, the fallback below decodes with the platform default charset instead.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<InterfaceConfigListEntity> result = null;
        try {
            InterfaceConfigListEntity entity = ParserUtils.parseURLList(jsonString);
            // The cache entry derived from the response headers travels with the parsed entity.
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.GLOBAL_INTER_URL.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.global.inter.url";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.GLOBAL_INTER_URL.number();
    }

}
