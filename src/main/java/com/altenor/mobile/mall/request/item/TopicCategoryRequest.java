/*
 * Fetches the category list of a topic by GET for a user and topic id, and parses the reply into a
 * TopicCategoryEntity. The constructor stores uid unchanged and topicId as text.
 * parseNetworkResponse decodes the body and uses ParserUtils.parseTopicCatalog. The endpoint URL
 * and interface number come from TOPIC_CATALOG_LIST.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.TopicCategoryEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class TopicCategoryRequest extends SofaRequest<TopicCategoryEntity> {

    /**
     * topicId is sent as decimal text, for example 15 becomes "15". uid is stored as passed.
     */
    public TopicCategoryRequest(String uid,int topicId, SofaResponseListener<TopicCategoryEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("topicId", String.valueOf(topicId));
    }

    @Override
    protected String getServerUrl() {
        // Declared before parseNetworkResponse here, but the order of overrides does not matter;
        // it pairs with getInterNumber through TOPIC_CATALOG_LIST.
        return RequestNumber.TOPIC_CATALOG_LIST.url();
    }

    @Override
    protected Response<TopicCategoryEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // Uses the header charset, falling back to the platform default only for an
            // unsupported name.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<TopicCategoryEntity> result;

        try {
            // The parsed entity and the cache metadata from the headers form the success result.
            TopicCategoryEntity categoryEntity = ParserUtils.parseTopicCatalog(data);
            result = Response.success(categoryEntity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Invalid JSON becomes a ParseError result instead of an exception.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.topic.catalog.list.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.TOPIC_CATALOG_LIST.number();
    }
}
