/*
 * Fetches the prepay id entity for one order by GET with a user id and an order id, parsing the
 * JSON reply into a WXprepayIdEntity through ParserUtils.parsewxId. The constructor fills the
 * inherited requestParams map. The URL and the number come from RequestNumber.WX_ID, so the pair
 * stays consistent.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.WXprepayIdEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class WXprepayRequest extends SofaRequest<WXprepayIdEntity> {

    public WXprepayRequest(String uid, String orderId, SofaResponseListener<WXprepayIdEntity> listener) {
        super(Request.Method.GET, listener);
        requestParams.put("uid", uid);
        // Both keys are put even when their values are null or empty, since there is no check like
        // the optional one in URLListRequest.
        requestParams.put("orderId", orderId);
    }

    @Override
    protected Response<WXprepayIdEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString = "";
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<WXprepayIdEntity> result = null;
        try {
            WXprepayIdEntity entity = ParserUtils.parsewxId(jsonString);
            // Volley's parseCacheHeaders reads headers such as Cache-Control, Expires and ETag
            // into the cache entry attached to the result.
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.WX_ID.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.order.pay.wechat.app.prepayid.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.WX_ID.number();
    }

}
