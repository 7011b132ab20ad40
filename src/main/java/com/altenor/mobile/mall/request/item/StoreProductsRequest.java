/*
 * Requests one page of a store's products by GET, filtered by category and sorted by the given
 * field and direction. The constructor converts the int arguments to text and stores all five
 * values in requestParams. The reply goes through ParserUtils.parseProductViewList into a
 * PageEntity of ProductView. TopicProductsRequest uses the same parser and result type, so both
 * endpoints share one page layout.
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

public class StoreProductsRequest extends SofaRequest<PageEntity<ProductView>> {
    /**
     * The ints are sent as decimal text. For example, storeId 7, categoryId 0, sortType 1 and page
     * 2 become "7", "0", "1" and "2". sortField is passed through as given.
     */
    public StoreProductsRequest(int storeId, int categoryId, String sortField, int sortType, int page,
                                SofaResponseListener<PageEntity<ProductView>> listener) {
        super(Method.GET, listener);
        requestParams.put("storeId", String.valueOf(storeId));
        requestParams.put("categoryId", String.valueOf(categoryId));
        requestParams.put("sortField", sortField);
        requestParams.put("sortType", String.valueOf(sortType));
        // The page number is sent exactly as given; no default page and no lower bound are applied
        // here.
        requestParams.put("page", String.valueOf(page));
    }

    @Override
    protected Response<PageEntity<ProductView>> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // The header charset is tried first, with the platform default used only if that name
            // is unsupported.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<PageEntity<ProductView>> result;

        try {
            // The same parse call as TopicProductsRequest, so a change to the page JSON layout
            // affects both classes.
            PageEntity<ProductView> list = ParserUtils.parseProductViewList(data);
            result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Malformed JSON yields a ParseError result.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL comes from STORE_GOODS_PAGE, which getInterNumber also reads.
        return RequestNumber.STORE_GOODS_PAGE.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.store.goods.page.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.STORE_GOODS_PAGE.number();
    }
}
