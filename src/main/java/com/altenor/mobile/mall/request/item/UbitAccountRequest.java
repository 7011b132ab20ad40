/*
 * Sends a GET request carrying a phone number and a user id and parses the JSON reply into a
 * UbitAccountResponse through ParserUtils.parseUbitAccount. The parameters go into the inherited
 * requestParams map at construction. The endpoint URL and the number both come from
 * RequestNumber.CRM_USER_UBIT_GET, so they stay paired.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class UbitAccountRequest extends SofaRequest<UbitAccountResponse> {

    public UbitAccountRequest(String phone, String uid, SofaResponseListener<UbitAccountResponse> listener) {
        super(Request.Method.GET, listener);
        // Both values are put as given, with no empty check like the one URLListRequest applies to
        // interNums.
        requestParams.put("phone", phone);
        requestParams.put("uid", uid);
    }

    @Override
    protected Response<UbitAccountResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString = "";
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<UbitAccountResponse> result = null;
        try {
            UbitAccountResponse entity = ParserUtils.parseUbitAccount(jsonString);
            result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // Only a JSONException becomes a ParseError response; any other runtime exception from
            // the parser is not caught here and leaves the method.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.CRM_USER_UBIT_GET.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.crm.ubit.account.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.CRM_USER_UBIT_GET.number();
    }

}
