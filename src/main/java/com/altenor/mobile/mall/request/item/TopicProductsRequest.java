/*
 * Requests one page of products for a topic and group by GET, and parses the reply into a
 * PageEntity of ProductView. The constructor renames its arguments on the wire: topicId is sent as
 * "promotionId" and cid as "groupId". The reply uses the same parser as StoreProductsRequest. The
 * URL and interface number come from PROMOTION_PRODUCT_LIST.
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

public class TopicProductsRequest extends SofaRequest<PageEntity<ProductView>> {

    /**
     * Parameter names differ from the keys sent. For example, topicId 12, cid 3 and page 1 go out
     * as promotionId "12", groupId "3" and page "1".
     */
    public TopicProductsRequest(String uid, int topicId, int cid, int page, SofaResponseListener<PageEntity<ProductView>> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("promotionId", String.valueOf(topicId));
        requestParams.put("groupId", String.valueOf(cid));
        requestParams.put("page", String.valueOf(page));
    }

    @Override
    protected Response<PageEntity<ProductView>> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // Decodes with the header charset; the platform default is used only if that name is
            // unsupported.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<PageEntity<ProductView>> result;

        try {
            // Shares parseProductViewList with StoreProductsRequest, so both expect the same page
            // JSON.
            PageEntity<ProductView> productViewList = ParserUtils.parseProductViewList(data);
            result = Response.success(productViewList, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A JSONException becomes a ParseError result.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // Paired with getInterNumber through PROMOTION_PRODUCT_LIST.
        return RequestNumber.PROMOTION_PRODUCT_LIST.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.promotion.product.list.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.PROMOTION_PRODUCT_LIST.number();
    }
}
