/*
 * Fetches prices for the SKUs named in one string and parses the reply into a
 * ProductPriceListEntity. It sends uid and skuIds as GET parameters. The caller must build skuIds
 * in the format the server expects, since the string is passed through unchanged. The URL and
 * interface number come from PRODUCT_PRICE_LIST.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.ProductPriceListEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 商品价格 请求类
 */
public class ProductPriceRequest extends SofaRequest<ProductPriceListEntity> {
    public ProductPriceRequest(String uid, String skuIds, SofaResponseListener<ProductPriceListEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        // No splitting or validation happens here, so an empty skuIds string goes into the map as
        // is.
        requestParams.put("skuIds", skuIds);
    }

    @Override
    protected Response<ProductPriceListEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        try {
            ProductPriceListEntity data = ParserUtils.parsePrice(jsonString);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Any JSONException while reading the price list fails the whole request, and no
            // partial list is returned.
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.PRODUCT_PRICE_LIST.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.skubase.product.price.list.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.PRODUCT_PRICE_LIST.number();
    }
}
