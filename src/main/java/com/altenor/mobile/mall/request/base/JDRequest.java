/*
 * Gives SofaRequest a fixed gateway address and interface number 0, so subclasses only supply the
 * method name and fill requestParams.
 */
package com.altenor.mobile.mall.request.base;

/**
 * 京东开放接口请求基类.
 * <p>
 * 所有京东接口都走同一个路由网关, 由 method 参数区分; 子类只给出方法名和参数.
 */
public abstract class JDRequest<T> extends SofaRequest<T> {
    /** 京东路由网关地址. */
    private static final String JD_SERVER_URL = "http://gw.api.360buy.com/routerjson";

    public JDRequest(int method, SofaResponseListener<T> listener) {
        super(method, listener);
    }

    @Override
    protected String getServerUrl() {
        // getUrl uses this address unless the interface table entry for number 0 has a non-empty
        // server path.
        return JD_SERVER_URL;
    }

    /**
     * 京东接口不在接口表中, 所以总是使用上面的网关地址.
     */
    @Override
    protected int getInterNumber() {
        return 0;
    }
}
