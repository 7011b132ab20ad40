/*
 * Submits an SMS send by GET for a user, template type, phone and address, and parses the reply
 * into a SendSmsEntity. The constructor converts the int arguments to text and stores all four
 * values in requestParams. parseNetworkResponse decodes the body and uses
 * ParserUtils.parseSubmitSMS. The endpoint URL and interface number come from
 * RequestNumber.SMS_SUBMIT.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.SendSmsEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class SMSSendRequest extends SofaRequest<SendSmsEntity> {

    /**
     * The int arguments are stored as decimal text. For example, templateType 2 and addressId 0
     * become "2" and "0". A zero addressId is still sent, because no value is treated as absent.
     */
    public SMSSendRequest(String uid, int templateType, String phone, int addressId,
                          SofaResponseListener<SendSmsEntity> listener) {
        super(Method.GET, listener);
        requestParams.put("uid", uid);
        requestParams.put("templateType", String.valueOf(templateType));
        requestParams.put("phone", phone);
        requestParams.put("addressId", String.valueOf(addressId));
    }

    @Override
    protected Response<SendSmsEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // The header charset is tried first; the platform default is used only if that name is
            // unsupported.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<SendSmsEntity> result;
        try {
            // This is the only request class in the document that uses parseSubmitSMS, so that
            // parser's output type fixes this class's generic type.
            SendSmsEntity sendSmsEntity = ParserUtils.parseSubmitSMS(data);
            result = Response.success(sendSmsEntity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A JSONException is returned as a ParseError result instead of being thrown.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // The URL comes from SMS_SUBMIT, the same constant that getInterNumber reads.
        return RequestNumber.SMS_SUBMIT.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.sms-service.submit";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.SMS_SUBMIT.number();
    }
}
