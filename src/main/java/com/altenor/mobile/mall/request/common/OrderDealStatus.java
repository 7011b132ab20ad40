package com.altenor.mobile.mall.request.common;

/**
 * 订单 处理状态
 */
public class OrderDealStatus {
    /**
     * 不用处理（充值）
     */
    public static final int ORDER_DEAL_STATUS_NO_HANDLER = 0;
    /**
     * 处理中请注意查看
     */
    public static final int ORDER_DEAL_STATUS_PENDING = 1;
    /**
     * 已发货
     */
    public static final int ORDER_DEAL_STATUS_SENDED = 2;
    /**
     * 取消
     */
    public static final int ORDER_DEAL_STATUS_CANCEL = -1;
}
