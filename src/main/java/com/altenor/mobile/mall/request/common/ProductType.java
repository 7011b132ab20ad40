package com.altenor.mobile.mall.request.common;

/**
 * 类型
 */
public class ProductType {
    /**
     * 实体产品0
     */
    public static final int PRODUCT_TYPE_ENTITY = 0;
    /**
     * 虚拟产品1
     */
    public static final int PRODUCT_TYPE_VIRTUAL = 1;
    /**
     * 未出售商品2
     */
    public static final int PRODUCT_TYPE_NOTOPAY = 2;
    /**
     * 悠币商品3
     */
    public static final int PRODUCT_TYPE_CALLS = 3;
    /**
     * 服务类产品4
     */
    public static final int PRODUCT_TYPE_SERVICE = 4;

    /**
     * 是否货到付款
     */
    public static class DeliveryCash{
        /**
         * 不货到付款
         */
        public static final int NO=0;
        /**
         * 货到付款
         */
        public static final int YES = 1;
    }

    /**
     * 邮寄方式
     */
    public static class ReceiptWay{
        /**
         * 邮寄地址
         */
        public static int MAIL = 0;
        /**
         * 电子邮箱
         */
        public static int EMAIL = 1;
    }
}
