/*
 * Loads the province, city and district list. The constructor adds no parameters of its own. The
 * reply is decoded, parsed by ParserUtils.parseArea and returned with cache metadata from its
 * headers.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.AreaListEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 省市区列表请求类
 */
public class AreaListRequest extends SofaRequest<AreaListEntity> {

    public AreaListRequest(SofaResponseListener<AreaListEntity> listener) {
        // Takes only the listener; no uid or other key is put into requestParams.
        super(Method.GET, listener);
    }

    @Override
    protected Response<AreaListEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Used only when the platform cannot decode the header's charset, so a bad header does
            // not stop parsing.
            data = new String(response.data);
        }
        Response<AreaListEntity> result;

        try {
            AreaListEntity entity = ParserUtils.parseArea(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A malformed body ends as a ParseError, not as an exception thrown from this method.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.AREA_LIST.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.user.area-info.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.AREA_LIST.number();
    }
}
