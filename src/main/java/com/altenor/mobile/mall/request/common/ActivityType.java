package com.altenor.mobile.mall.request.common;

/**
 * 附加活动类型
 */
public class ActivityType {
    /**
     * 满件立减
     */
    public static final String MJ = "MJ";
    /**
     * 优惠券
     */
    public static final String YHQ = "YHQ";
    /**
     * 积分返点-高档信息
     */
    public static final String ZSHIGH= "ZSHIGH";
    /**
     * 积分返点-中档信息
     */
    public static final String ZSMIDDLE= "ZSMIDDLE";
    /**
     * 积分返点-低档信息
     */
    public static final String ZSLOW = "ZSLOW";
    /**
     * 满额优惠
     */
    public static final String MY = "MY";
    /**
     * 优惠信息
     */
    public static final String YHINFO = "YHINFO";

}
