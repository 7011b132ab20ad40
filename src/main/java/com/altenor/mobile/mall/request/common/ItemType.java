package com.altenor.mobile.mall.request.common;

/**
 * 焦点图item 类型
 */
public class ItemType {
    /**
     * 无焦点item类型
     */
    public static final int NO_FOCUS_TYPE = 0;
    /**
     * 产品item类型
     */
    public static final int PRODUCT_TYPE = 1;

    /**
     * 频道item类型
     */
    public static final int CHANNEL_TYPE = 2;
    /**
     * 类目item类型
     */
    public static final int CATEGORY_TYPE = 3;
    /**
     * 网页
     */
    public static final int WEB_TYPE = 4;

    /**
     * 页面
     */
    public static final int PAGE_TYPE = 5;
    /**
     * 门店
     */
    public static final int STORE_TYPE = 6;

    /**
     * 悠币商品
     */
    public static final int UBIT_TYPE = 7;
}
