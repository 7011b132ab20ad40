/*
 * Fetches product detail for one SKU and parses the reply into a ProductInfoListEntity. It sends
 * uid, skuId, fromPartner, provinceId and cityId as GET parameters. The PRODUCT_DETAIL_GET entry
 * of RequestNumber supplies the URL and interface number, the method name is a fixed string, and
 * parse failures surface as a ParseError.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.ProductInfoListEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 商品详情请求类
 */
public class ProductDetailRequest extends SofaRequest<ProductInfoListEntity> {
    public ProductDetailRequest(String uid, long skuId, String fromPartner, int provinceId, int cityId, SofaResponseListener<ProductInfoListEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        // skuId is a long, so large ids keep every digit. For example, 10000000001 becomes
        // "10000000001" with no int overflow.
        requestParams.put("skuId", String.valueOf(skuId));
        // fromPartner is the only string parameter besides uid, and it is stored as given, without
        // conversion.
        requestParams.put("fromPartner", fromPartner);
        requestParams.put("provinceId", String.valueOf(provinceId));
        requestParams.put("cityId", String.valueOf(cityId));
    }

    @Override
    protected Response<ProductInfoListEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the charset is unsupported, decoding falls back to the platform default.
            jsonString = new String(response.data);
        }

        try {
            ProductInfoListEntity data = ParserUtils.parseProductInfoList(jsonString);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.PRODUCT_DETAIL_GET.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.product.detail.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.PRODUCT_DETAIL_GET.number();
    }
}
