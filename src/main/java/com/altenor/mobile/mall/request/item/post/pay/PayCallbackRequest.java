/*
 * Posts a payment callback for one order to a fixed pay endpoint and parses the JSON reply into a
 * PayCallBackEntity. The body is sealed in two layers. A random key made in the constructor
 * AES-encrypts the order id, pay type and uid as JSON, and that key is itself RSA-encrypted and
 * sent beside it. getParams builds both form fields each time Volley asks for the body, and
 * parseNetworkResponse maps JSON errors to a ParseError.
 */
package com.altenor.mobile.mall.request.item.post.pay;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.altenor.mobile.mall.pay.util.RandomUtil;
import com.altenor.mobile.mall.pay.util.encrypt.AES;
import com.altenor.mobile.mall.pay.util.encrypt.RSA;
import com.altenor.mobile.mall.request.base.PayRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.data.entity.PayCallBackEntity;
import com.altenor.mobile.mall.request.data.post.PayCallBack;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Get order back
 */
public class PayCallbackRequest extends PayRequest<PayCallBackEntity> {

    /**
     * The static data access address
     */
    private static final String PAY_URL = "http://api.shop.example/pay-online/0/callback";

    /**
     * Made once per request object, so every getParams call, including one for a retried send,
     * encrypts with the same key.
     */
    private final String aesKey;

    private final String orderId;

    private final int payType;

    private final String uid;

    /**
     * @param orderId   Order number
     * @param payType   Pay type
     * @param uid       uid
     * @param listener
     */
    public PayCallbackRequest(
            String orderId, int payType, String uid,
            SofaRequest.SofaResponseListener<PayCallBackEntity> listener
    ) {
        super(Method.POST, PAY_URL, listener);
        this.aesKey = RandomUtil.getRandom(16);
        this.orderId = orderId;
        this.payType = payType;
        this.uid = uid;

    }

    @Override
    protected Response<PayCallBackEntity> parseNetworkResponse(NetworkResponse response) {

        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Response<PayCallBackEntity> result;
        try {
            // ParserUtils.parsePayCallback turns the decoded body into the entity, and only its
            // JSONException becomes a ParseError.
            PayCallBackEntity entity = ParserUtils.parsePayCallback(jsonString);
            result = Response.success(entity,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        try {
            // The plain AES key travels under the field aesKey, RSA-encrypted with the fixed key
            // string passed here.
            params.put("aesKey", RSA.encrypt(aesKey,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5H0Mz2xB570OVzeY7GIs6y2pHi53Df0ccB9zDE1BRVgU1RiEoYzq+Y9x9MQyCPV5kDDxxOBk/GAga1ZGe/fvvX35w6rZb3z3vKsY8fRBim0t0AUswqo6CVBIjXlXi+ut7A3ak9m0xr4ULuhjDgEDAvxWbtpub9JNSba+V92PT+QIDAQAB"));
        } catch (Exception e) {
            // Any failure in the RSA step, checked or unchecked, becomes an AuthFailureError.
            // Volley then reports the request as failed rather than posting a body without the
            // key.
            throw new AuthFailureError();
        }

        Gson gson = new Gson();
        PayCallBack payCallBack = new PayCallBack();
        payCallBack.setOrderId(this.orderId);
        payCallBack.setPayType(this.payType);
        payCallBack.setUid(this.uid);
        // Gson serialises the three PayCallBack fields to JSON, and this text, not any separate
        // form field, carries the order details.
        String json = gson.toJson(payCallBack);
        // The JSON is AES-encrypted with the same key that was RSA-wrapped above, then
        // Base64-encoded so it fits in a form field.
        String data = AES.encryptToBase64(json, aesKey);

        params.put("data", data);

        return params;
    }
}
