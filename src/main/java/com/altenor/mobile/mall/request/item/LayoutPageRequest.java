/*
 * Fetches one page of layout view items with a GET request. The constructor puts four query values
 * into the inherited requestParams map, and parseNetworkResponse turns the reply body into a
 * PageEntity of LayoutViewItem through ParserUtils. The server URL and the interface number both
 * come from the same RequestNumber entry, so the two always stay paired. A parse failure comes
 * back as a Volley error rather than a thrown exception.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.LayoutViewItem;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 布局页面请求类
 */
public class LayoutPageRequest extends SofaRequest<PageEntity<LayoutViewItem>> {

    public LayoutPageRequest(String uid, String layoutName, int page, int pageSize, SofaResponseListener<PageEntity<LayoutViewItem>> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("layoutName", layoutName);
        // page and pageSize are sent as decimal strings, so page 3 becomes "3". Nothing checks
        // their range here, so zero or negative values reach the server as written.
        requestParams.put("page", String.valueOf(page));
        requestParams.put("pageSize", String.valueOf(pageSize));
    }

    @Override
    protected Response<PageEntity<LayoutViewItem>> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // Decodes the body with the charset named in the response headers, or with Volley's
            // default charset when none is named.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Reached only when the charset name is not supported; the bytes are then decoded with
            // the platform default charset.
            data = new String(response.data);
        }
        Response<PageEntity<LayoutViewItem>> result;

        try {
            PageEntity<LayoutViewItem> entity = ParserUtils.parseLayoutViewItem(data);
            // Builds the cache entry from the response headers, so Volley's cache follows what the
            // server allows.
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Wrapping the JSONException in a ParseError sends a malformed body to the listener's
            // error path.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.LAYOUT_PAGE.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.layout.page.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.LAYOUT_PAGE.number();
    }
}
