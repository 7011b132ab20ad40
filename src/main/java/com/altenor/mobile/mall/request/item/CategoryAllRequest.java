/*
 * Loads the whole category tree for a user with a GET that sends uid and version in requestParams.
 * The reply is parsed by ParserUtils.parseCategoryList, the same parser CategoryListRequest uses,
 * into a CatelogyListEntity.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.CatelogyListEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 全部分类请求类
 */
public class CategoryAllRequest extends SofaRequest<CatelogyListEntity> {

    public CategoryAllRequest(String uid, String version, SofaResponseListener<CatelogyListEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        // version is already a String and goes in as is, whereas CategoryListRequest takes an int
        // and converts it.
        requestParams.put("version", version);
    }

    @Override
    protected Response<CatelogyListEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Reached only if the charset in Content-Type is unsupported; the platform default
            // charset is used instead so the parse can still run.
            data = new String(response.data);
        }
        Response<CatelogyListEntity> result;

        try {
            CatelogyListEntity entity = ParserUtils.parseCategoryList(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Any JSONException from the parser becomes a ParseError on Volley's error path.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.CATEGORY_GET.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.catelogy.all.get";
    }

    @Override
    protected int getInterNumber() {
        // The number and the URL above both come from CATEGORY_GET.
        return RequestNumber.CATEGORY_GET.number();
    }
}
