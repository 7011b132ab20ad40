/*
 * Sends a product search as a form POST of the query text and page number to a fixed search
 * endpoint, and parses the JSON reply into a SearchQueryEntity. It extends Volley's Request
 * directly, so it keeps the listener itself. The same object serves as the error listener given to
 * the parent and as the success callback in deliverResponse.
 */
package com.altenor.mobile.mall.request.item.search;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.data.entity.SearchQueryEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 商品搜索
 */
public class SearchRequest extends Request<SearchQueryEntity> {
    /**
     * 请求访问的地址
     */
    private static final String SEARCH_SERVER_URL = "http://search.shop.example/s/0/index";

    /**
     * Needed because Volley's Request stores only the error listener; deliverResponse sends
     * results here.
     */
    private SofaRequest.SofaResponseListener<SearchQueryEntity> listener;

    /**
     * Built once in the constructor, and getParams returns this same map each time the body is
     * encoded.
     */
    private Map<String, String> params;

    /**
     * 创建请求
     *
     * @param content  搜索内容
     * @param page     页码
     * @param listener 成功失败的回调
     */
    public SearchRequest(String content, int page, SofaRequest.SofaResponseListener<SearchQueryEntity> listener) {
        super(Method.POST, SEARCH_SERVER_URL, listener);

        this.listener = listener;

        this.params = new HashMap<>();
        params.put("wd", content);
        // The page goes out as decimal text, so page 2 is sent as pi=2.
        params.put("pi", String.valueOf(page));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<SearchQueryEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<SearchQueryEntity> result;
        try {
            // ParserUtils.parseKeywordQuery does the mapping, and a JSONException from it is
            // turned into a ParseError below.
            SearchQueryEntity entity = ParserUtils.parseKeywordQuery(jsonString);
            result = Response.success(entity,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(SearchQueryEntity response) {
        // Runs after a successful parse on Volley's delivery thread, which is the main thread by
        // default.
        this.listener.onResponse(response);
    }
}
