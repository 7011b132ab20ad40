/*
 * Fetches a user's balance with a GET that carries the uid in requestParams. The reply is decoded,
 * parsed by ParserUtils.parseUserBalance into a UserBalanceEntity and delivered with cache
 * metadata from the headers. A body that is not valid JSON for that parser becomes a ParseError.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.UserBalanceEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 用户余额请求类
 */
public class BalanceRequest extends SofaRequest<UserBalanceEntity> {

    public BalanceRequest(String uid, SofaResponseListener<UserBalanceEntity> listener) {
        super(Method.GET, listener);
        // The uid is stored as given; this class does not check it for null or empty text.
        requestParams.put("uid", uid);
    }

    @Override
    protected Response<UserBalanceEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the header names an unsupported one.
            data = new String(response.data);
        }
        Response<UserBalanceEntity> result;

        try {
            UserBalanceEntity entity = ParserUtils.parseUserBalance(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // Both the URL and the interface number come from CRM_USER_BALANCE_GET, so changing the
        // endpoint means changing that one constant.
        return RequestNumber.CRM_USER_BALANCE_GET.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.crm.user.balance.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.CRM_USER_BALANCE_GET.number();
    }
}
