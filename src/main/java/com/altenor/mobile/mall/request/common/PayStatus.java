package com.altenor.mobile.mall.request.common;

/**
 * 支付状态
 */
public class PayStatus {
    /**
     * 失败
     */
    public static final int PAY_FALID = 0;
    /**
     * 成功
     */
    public static final int PAY_SUCCESS = 1;
}
