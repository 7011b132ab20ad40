package com.altenor.mobile.mall.request.common;

/**
 * 支付方式类型
 */
public class PayType {
    /**
     * 默认无
     */
    public static final int DEFAULT_PAY=-1;
    /**
     * 货到付款
     */
    public static final int DELIVERY_CASH=0;
    /**
     * 在线支付
     */
    public static final int ONLINE_PAY=1;
    /**
     * 支付宝支付
     */
    public static final int ONLINE_ALIPAY=2;
    /**
     * 微信支付
     */
    public static final int ONLINE_WEIPAY=3;
    /**
     * 沙发卡支付
     */
    public static final int SOFA_PAY = 4;
    /**
     * 余额支付
     */
    public static final int BALANCE_PAY = 5;
    /**
     * 沙发卡预存卡支付
     */
    public  static final int SOFA_BALANCE_PAY = 6;
    /**
     * OSS支付
     */
    public  static final int OSS_PAY = 10;

    //海尔支付
    public final static int HAIER_PAY=100;
}
