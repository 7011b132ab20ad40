package com.altenor.mobile.mall.request.common;

/**
 * 短信模版号码
 */
public class SMSTemplate {
    /**
     * 修地址模版
     */
    public static final int SFG_SMS_ADDRESS = 1;
    /**
     * 修地址模版 用户
     */
    public static final int SFG_SMS_ADDRESS_FEED = 2;
    /**
     * 在线支付失败模版
     */
    public static final int SFG_SMS_ONLINE_PAY_FAILD = 3;
    /**
     * 在线支付成功模版
     */
    public static final int SFG_SMS_ONLINE_PAY_SUCCESS = 4;

}
