/*
 * String keys naming layout pages for the TV and phone clients, kept as constants in a holder
 * class.
 */
package com.altenor.mobile.mall.request.common;

/**
 * 布局名称
 */
public class LayoutName {
    /**
     * 兑换菜单-页面唯一标识
     */
    public static final String EXCHANGE_MENU = "exchangemenu";
    /**
     * 电视端主菜单-页面唯一标识
     */
    public static final String TV_MENU = "tbkmenu";
    /**
     * 电视端主界面-页面唯一标识
     */
    public static final String TV_MAIN = "tbkhome";
    /**
     * 主页布局-页面唯一标识
     */
    public static final String TV_HOME = "phonelayout";
    /**
     * 手机端主界面-页面唯一标识
     */
    public static final String PHONE_HOME = "phonehome";
    /**
     * 手机端菜单-页面唯一标识
     */
    public static final String PHONE_MENU = "phonemenu";
    /**
     * 手机端头部-页面唯一标识
     */
    public static final String PHONE_HEAD = "phonehead";

    /**
     * Throws even when reached through reflection, so the class cannot be instantiated and serves
     * only its static keys.
     */
    private LayoutName() {
        throw new UnsupportedOperationException();
    }
}
