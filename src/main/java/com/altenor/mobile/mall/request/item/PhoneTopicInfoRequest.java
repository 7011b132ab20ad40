/*
 * Fetches phone topic information with a GET request that takes no caller input apart from the
 * listener, and parses the JSON into a PhoneTopicInfoEntity. Every instance adds the same single
 * parameter here. The PHONE_TOPIC_INFO entry of RequestNumber supplies the URL and interface
 * number.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.PhoneTopicInfoEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 手机专题 请求类
 */
public class PhoneTopicInfoRequest extends SofaRequest<PhoneTopicInfoEntity> {
    public PhoneTopicInfoRequest(SofaResponseListener<PhoneTopicInfoEntity> listener) {
        super(Method.GET, listener);
        // topicType is always the text "1". Changing the topic means editing this value, since the
        // constructor has no argument for it.
        requestParams.put("topicType", String.valueOf(1));
    }

    @Override
    protected Response<PhoneTopicInfoEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        try {
            PhoneTopicInfoEntity data = ParserUtils.parsePhoneTopicInfo(jsonString);
            // Attaches the reply's cache headers alongside the parsed entity.
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.PHONE_TOPIC_INFO.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.topic.phone.list.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.PHONE_TOPIC_INFO.number();
    }
}
