package com.altenor.mobile.mall.request.common;

/**
 * 订单类型
 */
public class OrderType {
    /**
     * 商品订单
     */
    public static final int ORDER_TYPE_GOODS = 0;
    /**
     * 充值订单
     */
    public static final int ORDER_TYPE_RECHARGE = 1;
    /**
     * 无需送货订单
     */
    public static final int ORDER_TYPE_NO_DELIVERY = 2;
    /**
     * 充值无需送货订单
     */
    public static final int ORDER_TYPE_CHARGE_NO_DELIVERY = 3;
    /**
     * 优币商品订单
     */
    public static final int ORDER_TYPE_UBIT_PRODUCT = 5;
}
