/*
 * Requests launch-screen advertisements for a user with a GET that puts only uid into the
 * inherited requestParams. The reply body is decoded with the charset from the headers and parsed
 * by ParserUtils.parseAds into an AdsEntity. A successful result carries cache metadata from the
 * reply headers.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.AdsEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 启动页广告请求类
 */
public class AdsRequest extends SofaRequest<AdsEntity> {

    public AdsRequest(String uid, SofaResponseListener<AdsEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
    }

    @Override
    protected Response<AdsEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Fallback for when the declared charset is unsupported: String(byte[]) uses the
            // platform default charset.
            data = new String(response.data);
        }
        Response<AdsEntity> result;

        try {
            AdsEntity entity = ParserUtils.parseAds(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // JSON errors are reported on Volley's error path as a ParseError that wraps the
            // cause.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // HOME_ADS supplies both this URL and the interface number below.
        return RequestNumber.HOME_ADS.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.home.ads.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.HOME_ADS.number();
    }
}
