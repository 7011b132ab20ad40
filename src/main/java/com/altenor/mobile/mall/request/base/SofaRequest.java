package com.altenor.mobile.mall.request.base;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.altenor.mobile.mall.data.InterfaceMap;
import com.altenor.mobile.mall.request.data.InterfaceConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商城接口请求基类.
 * <p>
 * 接口地址和方法名优先取接口表(InterfaceMap)中本接口编号的配置, 接口表还没有加载时使用子类给出的默认值.
 * 方法名总是放在地址的 method 参数里; GET 请求的参数也放在地址里, POST 请求的参数放在请求体里.
 */
public abstract class SofaRequest<T> extends Request<T> {
    /** 地址中携带方法名的参数名. */
    private static final String METHOD_KEY = "method";

    /** 请求参数, 子类在构造方法中填入; 值为 null 的参数不会发送. */
    protected Map<String, String> requestParams = new HashMap<>();

    /**
     * Request keeps only the error side of the listener, so successes need this reference.
     */
    private final SofaResponseListener<T> listener;

    /**
     * @param method   Method.GET 或 Method.POST
     * @param listener 成功和失败的回调
     */
    public SofaRequest(int method, SofaResponseListener<T> listener) {
        // The real URL is built in getUrl(), once the subclass has filled its parameters.
        super(method, null, listener);
        this.listener = listener;
    }

    /** 默认接口地址. */
    protected abstract String getServerUrl();

    /** 默认方法名. */
    protected abstract String getMethodName();

    /** 接口编号, 用于在接口表中查找地址和方法名. */
    protected abstract int getInterNumber();

    @Override
    public String getUrl() {
        String serverUrl = getServerUrl();
        String methodName = getMethodName();
        // Looked up on every call, so a table loaded after the request was built still takes
        // effect.
        InterfaceConfig config = InterfaceMap.getInstance().get(getInterNumber());
        if (config != null) {
            // parseURLList uses optString, so a missing entry arrives as "" and keeps the default.
            if (!TextUtils.isEmpty(config.getServerPath())) {
                serverUrl = config.getServerPath();
            }
            if (!TextUtils.isEmpty(config.getMethodName())) {
                methodName = config.getMethodName();
            }
        }
        // LinkedHashMap keeps method first in the query string, for example method=m&model=X.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(METHOD_KEY, methodName);
        if (getMethod() == Method.GET) {
            // putAll replaces existing keys, so a parameter named method would replace the method
            // name.
            params.putAll(requestParams);
        }
        return serverUrl + "?" + encodeParameters(params, getParamsEncoding());
    }

    /**
     * POST 请求体的参数, 默认是 requestParams.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return requestParams;
    }

    /**
     * Volley's own encoder rejects null values; this one skips them, as in the query string.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // No parameters gives no body at all, rather than an empty one.
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {
            return encodeParameters(params, getParamsEncoding()).getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
        }
    }

    /**
     * 把参数编码成 key1=value1&key2=value2 的形式, 值为 null 的参数跳过.
     *
     * @param params   参数
     * @param encoding 字符集, 如 "UTF-8"
     * @return 编码后的字符串
     */
    protected String encodeParameters(Map<String, String> params, String encoding) {
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An entry with a null key or value is skipped whole and adds no separator.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // The separator goes before every entry except the first written, so skipped
                // entries leave no stray &.
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), encoding));
                encoded.append('=');
                // URLEncoder turns a space into + and percent-encodes reserved characters, so "a
                // b&c" becomes a+b%26c.
                encoded.append(URLEncoder.encode(entry.getValue(), encoding));
            }
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
        return encoded.toString();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * 请求回调: 成功时 onResponse, 失败时 onErrorResponse.
     */
    public interface SofaResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
    }
}
