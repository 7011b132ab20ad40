package com.altenor.mobile.mall.request.base;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.ota.entity.OTAEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * APK 升级检查请求类
 */
public class OTARequest extends SofaRequest<OTAEntity> {
    /**
     * Runs before the interface list is loaded (MallService starts with the splash), so the
     * built-in SYS_INIT address is what it normally uses.
     *
     * @param model         机型
     * @param systemVersion 系统版本
     * @param versionCode   应用版本号
     * @param mac           MAC 地址
     * @param chip          芯片
     * @param width         屏幕宽度
     * @param height        屏幕高度
     * @param versionName   应用版本名
     * @param sn            序列号, 可为 null
     * @param uid           用户ID, 可为 null
     * @param channel       渠道, 可为 null
     */
    public OTARequest(String model, String systemVersion, int versionCode, String mac, String chip, String width,
                      String height, String versionName, String sn, String uid, String channel,
                      SofaResponseListener<OTAEntity> listener) {
        // GET, so getUrl puts every parameter below into the query string after the method name.
        super(Method.GET, listener);
        requestParams.put("model", model);
        requestParams.put("systemVersion", systemVersion);
        requestParams.put("versionCode", String.valueOf(versionCode));
        requestParams.put("mac", mac);
        requestParams.put("chip", chip);
        requestParams.put("width", width);
        requestParams.put("height", height);
        requestParams.put("versionName", versionName);
        // sn, uid and channel may be null; a null value is left out of the query string, not sent
        // as an empty value.
        requestParams.put("sn", sn);
        requestParams.put("uid", uid);
        requestParams.put("channel", channel);
    }

    @Override
    protected Response<OTAEntity> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // Uses the charset from the Content-Type header; Volley's parseCharset falls back to
            // ISO-8859-1 when the header names none.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset instead of
            // failing the request.
            jsonString = new String(response.data);
        }

        try {
            OTAEntity data = ParserUtils.parseOTA(jsonString);
            // The cache entry is built from the response headers, so the server's cache headers
            // decide whether Volley reuses this result.
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Malformed JSON becomes a ParseError, which reaches onErrorResponse instead of
            // onResponse.
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected String getServerUrl() {
        return RequestNumber.SYS_INIT.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.sys.init";
    }

    @Override
    protected int getInterNumber() {
        // Once the interface table has loaded, its entry for this number overrides both the
        // address and the method name above.
        return RequestNumber.SYS_INIT.number();
    }
}
