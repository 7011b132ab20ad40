/*
 * Fetches the promotion list for a user with a GET request. The constructor puts the uid into the
 * requestParams inherited from SofaRequest. Volley later passes the raw reply to
 * parseNetworkResponse, which decodes the body, hands it to ParserUtils.parseActivity and wraps
 * the result with cache metadata from the headers.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.ActivityEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 促销活动请求类
 */
public class ActivityModelRequest extends SofaRequest<ActivityEntity> {

    public ActivityModelRequest(String uid, SofaResponseListener<ActivityEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
    }

    @Override
    protected Response<ActivityEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Reached only when the platform does not support the Content-Type charset; the
            // default charset is used so that parsing can still be attempted.
            data = new String(response.data);
        }
        Response<ActivityEntity> result;

        try {
            ActivityEntity entity = ParserUtils.parseActivity(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A malformed body becomes a ParseError returned to Volley instead of a thrown
            // exception; other exception types are not caught here.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.PROMOTION_INFO.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.promotion.info.list.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.PROMOTION_INFO.number();
    }
}
