/*
 * Reports a list of product prices to the server in one POST. The list is kept from the
 * constructor and is serialised to JSON by Gson only when getParams runs. It travels as a single
 * form parameter. The reply is decoded and parsed into a HeadResponse, and a parse failure becomes
 * a Volley ParseError.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 上报商品价格请求类(京东价格取回后同步给服务器)
 */
public class SyncPriceRequest extends SofaRequest<HeadResponse> {

    /**
     * Held as given to the constructor and read only in getParams.
     */
    private final List<ProductPrice> priceList;

    public SyncPriceRequest(List<ProductPrice> priceList, SofaResponseListener<HeadResponse> listener) {
        // POST, because the whole list travels as JSON in the body.
        super(Method.POST, listener);
        this.priceList = priceList;
    }

    @Override
    protected Response<HeadResponse> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // Uses the charset from the response headers. On an unsupported name it falls back to
            // the platform default.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<HeadResponse> result;

        try {
            HeadResponse headResponse = ParserUtils.parseHeadResponse(data);
            // The cache entry comes from the response headers.
            result = Response.success(headResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A malformed reply reaches the listener as a ParseError.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Builds a new map on each call. The one key carries the whole list, so two prices become
        // one JSON array string. A null list serialises to the text "null".
        Map<String, String> params = new HashMap<>();
        //  通过转json传入
        params.put("sofagou_param_json", new Gson().toJson(priceList));
        return params;
    }

    @Override
    protected String getServerUrl() {
        // The URL and the interface number below read the same RequestNumber entry, so they must
        // change together.
        return RequestNumber.PRODUCT_PRICE_REPORT.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.skubase.product.price.report";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.PRODUCT_PRICE_REPORT.number();
    }
}
