/*
 * Fetches the home-page content for a user. The constructor sets uid and a fixed topicType in
 * requestParams. The reply is decoded with the charset from its headers, parsed by
 * ParserUtils.parseHomeInfo into a HomeInfoEntity and returned with cache metadata from the same
 * headers.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.HomeInfoEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 首页信息请求类
 */
public class HomeInfoRequest extends SofaRequest<HomeInfoEntity> {

    public HomeInfoRequest(String uid, SofaResponseListener<HomeInfoEntity> listener) {
        super(Method.GET, listener);
        // Only uid varies between calls; topicType below always has the same value, so each
        // instance asks for the same page type.
        requestParams.put("uid", uid);
        // topicType 0 = 首页页面
        requestParams.put("topicType", "0");
    }

    @Override
    protected Response<HomeInfoEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Used only when the declared charset is unsupported; the default charset keeps
            // parsing possible.
            data = new String(response.data);
        }
        Response<HomeInfoEntity> result;

        try {
            HomeInfoEntity entity = ParserUtils.parseHomeInfo(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Malformed JSON ends as a ParseError returned to Volley instead of an exception.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.HOME_INFO.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.home.info.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.HOME_INFO.number();
    }
}
