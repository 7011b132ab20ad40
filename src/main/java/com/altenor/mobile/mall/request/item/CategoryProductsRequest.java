/*
 * Fetches one page of a category's products. The constructor puts uid, category id, sort type,
 * page number, filter and city into requestParams. The reply is parsed by
 * ParserUtils.parseProductViewList into a PageEntity of ProductView items and returned with cache
 * metadata from the headers.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 分类商品列表请求类
 */
public class CategoryProductsRequest extends SofaRequest<PageEntity<ProductView>> {

    public CategoryProductsRequest(String uid, int cid, int sortType, int page, String filterId, int cityId, SofaResponseListener<PageEntity<ProductView>> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("cid", String.valueOf(cid));
        requestParams.put("sortType", String.valueOf(sortType));
        // Numbers are sent as decimal text, so page 3 and cityId 110 give page=3 and cityId=110;
        // no range is checked, so a page past the last one is still requested.
        requestParams.put("page", String.valueOf(page));
        // filterId is already a String and is put without conversion, unlike the numeric
        // parameters around it.
        requestParams.put("filterId", filterId);
        requestParams.put("cityId", String.valueOf(cityId));
    }

    @Override
    protected Response<PageEntity<ProductView>> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<PageEntity<ProductView>> result;

        try {
            PageEntity<ProductView> entity = ParserUtils.parseProductViewList(data);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A body that does not parse as the expected JSON becomes a ParseError.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL and the interface number below both come from CATEGORY_PRODUCT_PAGE.
        return RequestNumber.CATEGORY_PRODUCT_PAGE.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.skubase.category.product.page.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.CATEGORY_PRODUCT_PAGE.number();
    }
}
