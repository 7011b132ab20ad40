/*
 * Asks the JD gateway whether one SKU is in stock for a province, and parses the JSON reply into a
 * Boolean. The parameters go into the inherited requestParams map in the constructor. Parsing
 * follows the same charset-then-JSON steps as the price request, and a JSONException is reported
 * as a ParseError.
 */
package com.altenor.mobile.mall.request.item.jd;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.JDRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Get product stock
 */
public class JDProductStockRequest extends JDRequest<Boolean> {


    public JDProductStockRequest(
            long skuId, String provinceId,
            SofaRequest.SofaResponseListener<Boolean> listener
    ) {
        super(Method.GET, listener);


        // Unlike the price request, the SKU goes out without a prefix under the key skuId, and
        // provinceId is sent exactly as given.
        requestParams.put("skuId", String.valueOf(skuId));
        requestParams.put("provinceId", provinceId);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {

        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<Boolean> result;
        try {
            // The Boolean comes straight from ParserUtils.parseJDStock. A successful response also
            // carries a cache entry built from the reply headers.
            Boolean entity = ParserUtils.parseJDStock(jsonString);
            result = Response.success(entity,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;

    }

    @Override
    protected String getMethodName() {
        return "jingdong.ware.product.stock.list.get";
    }
}
