/*
 * Builds a GET request for the JD gateway method named in getMethodName, asking for the price of
 * one SKU, and turns the JSON reply into a ProductPrice. The constructor fills the inherited
 * requestParams map, and the SKU id is kept so the parser gets it with the body. A JSONException
 * becomes a Volley ParseError.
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

import org.json.JSONException;

/**
 * Product price
 */
public class JDProductPriceRequest extends JDRequest<ProductPrice> {


    /**
     * Kept for parseNetworkResponse, which passes it to ParserUtils.parseJDPrice together with the
     * decoded body.
     */
    private long skuId;

    public JDProductPriceRequest(
            long skuId,
            SofaRequest.SofaResponseListener<ProductPrice> listener
    ) {
        super(Method.GET, listener);

        this.skuId = skuId;

        // The id is sent with a J_ prefix, so skuId 100234 goes out as sku_id=J_100234.
        requestParams.put("sku_id", "J_" + String.valueOf(skuId));

    }

    /**
     * Parses the response into a {@link ProductPrice}
     */
    @Override
    protected Response<ProductPrice> parseNetworkResponse(NetworkResponse response) {

        String jsonString;
        try {
            // Decodes with the charset named in the Content-Type header; if Java rejects that
            // name, the platform default charset is used instead.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<ProductPrice> result;
        try {
            ProductPrice entity = ParserUtils.parseJDPrice(jsonString, skuId);
            result = Response.success(entity,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Only a JSONException is mapped here, and the listener then receives an error instead
            // of a result.
            result = Response.error(new ParseError(je));
        }
        return result;

    }

    @Override
    protected String getMethodName() {
        return "jingdong.ware.price.get";
    }
}
