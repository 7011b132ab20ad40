/*
 * Reports a product's status by GET with a product id and status code, and parses the reply into a
 * HeadResponse. The constructor turns both numbers into text and stores them in requestParams.
 * parseNetworkResponse decodes the body and uses ParserUtils.parseHeadResponse. The URL and
 * interface number come from PRODUCT_STOCK_REPORT.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class SyncStockRequest extends SofaRequest<HeadResponse> {

    /**
     * productId is a long, so ids beyond the int range keep every digit: 10000000000L is sent as
     * "10000000000". status is stored as its int text.
     */
    public SyncStockRequest(long productId, int status, SofaResponseListener<HeadResponse> listener) {
        super(Method.GET, listener);
        requestParams.put("productId", String.valueOf(productId));
        requestParams.put("status", String.valueOf(status));
    }

    @Override
    protected Response<HeadResponse> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // Decodes with the header charset; the platform default is the fallback.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<HeadResponse> result;

        try {

            // Only the reply head is parsed, so the caller sees the status fields in HeadResponse
            // and nothing else.
            HeadResponse headResponse = ParserUtils.parseHeadResponse(data);
            result = Response.success(headResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A JSONException becomes a ParseError result.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL and interface number come from one constant, PRODUCT_STOCK_REPORT.
        return RequestNumber.PRODUCT_STOCK_REPORT.url();
    }

    @Override
    protected String getMethodName() {
        // The method name is kept as a separate literal and does not come from RequestNumber.
        return "com.sofagou.skubase.product.price.report";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.PRODUCT_STOCK_REPORT.number();
    }
}
