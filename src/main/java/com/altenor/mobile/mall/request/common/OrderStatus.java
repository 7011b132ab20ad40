package com.altenor.mobile.mall.request.common;

/**
 * 订单状态
 */
public class OrderStatus {
    /**
     * 未支付
     */
    public static final int ORDER_STAUTS_UNPAID = 0;
    /**
     * 已支付
     */
    public static final int ORDER_STAUTS_PAIDED = 1;
    /**
     * 已发货
     */
    public static final int ORDER_STAUTS_SHIPPED = 2;
    /**
     * 货到付款
     */
    public static final int ORDER_STATUS_CASH_ON_DELIVERY = 3;
    /**
     * 在线支付中
     */
    public static final int ORDER_STATUS_PAIDING = 4;
    /**
     * 支付失败
     */
    public static final int ORDER_STATUS_PAIDED_FAILED = 5;
}
