/*
 * Leaves parsing to subclasses. The single listener serves as Volley's error listener and also
 * receives each parsed result through deliverResponse.
 */
package com.altenor.mobile.mall.request.base;

import com.android.volley.Request;

/**
 * 支付接口请求基类: 地址由子类直接给出, 不经过接口表.
 */
public abstract class PayRequest<T> extends Request<T> {

    private final SofaRequest.SofaResponseListener<T> listener;

    public PayRequest(int method, String url, SofaRequest.SofaResponseListener<T> listener) {
        super(method, url, listener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
