/*
 * Fetches one SKU's price from a fixed web endpoint instead of a gateway method, and parses the
 * JSON into a ProductPrice. The constructor fills a fresh parameter map, and getUrl turns that map
 * into the query part of a GET address. parseNetworkResponse decodes the body and passes it, with
 * the stored SKU id, to ParserUtils.parseJDWebPrice.
 */
package com.altenor.mobile.mall.request.item.jd;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.JDRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Product price from the JD web price service
 */
public class JDWebProductPriceRequest extends JDRequest<ProductPrice> {

    /**
     * Passed to parseJDWebPrice along with the decoded body.
     */
    private long skuId;

    public JDWebProductPriceRequest(
            long skuId, String area,
            SofaRequest.SofaResponseListener<ProductPrice> listener
    ) {
        super(Method.GET, listener);

        this.skuId = skuId;

        // A new map replaces whatever the parent constructor put in requestParams, so the address
        // carries only the three entries below.
        requestParams = new HashMap<>();
        // For skuId 100234 the value is J_100234. The type is always 1, and area is passed through
        // unchanged.
        requestParams.put("skuId", "J_" + String.valueOf(skuId));
        requestParams.put("type", "1");
        requestParams.put("area", area);

    }

    /**
     * Parses the response into a {@link com.altenor.mobile.mall.request.data.ProductPrice}
     */
    @Override
    protected Response<ProductPrice> parseNetworkResponse(NetworkResponse response) {

        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<ProductPrice> result;
        try {
            ProductPrice entity = ParserUtils.parseJDWebPrice(jsonString, skuId);
            result = Response.success(entity,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;

    }

    @Override
    public String getUrl() {

        // The host and path are fixed, and only the query part changes between calls; it is
        // encoded from requestParams with UTF-8.
        return "http://p.3.cn/prices/get?" + encodeParameters(requestParams, "UTF-8");
    }

    @Override
    protected String getMethodName() {
        // Returns no method name, because this request's address comes entirely from the getUrl
        // override.
        return null;
    }
}
