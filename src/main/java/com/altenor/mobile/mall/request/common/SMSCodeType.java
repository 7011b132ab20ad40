package com.altenor.mobile.mall.request.common;

/**
 * 短信验证码类型
 */
public class SMSCodeType {
    /**
     * 老手机号码
     */
    public final static int OLD_PHONE = 0;
    /**
     * 新手机号码
     */
    public final static int NEW_PHONE = 1;
    /**
     * 报修
     */
    public final static int CHANGE_PHONE = 2;
    /**
     * 修改手机
     */
    public final static int USER_NEW_PHONE = 3;
    /**
     * 激活沙发卡
     */
    public final static int VOUCHER_PHONE = 4;
    /**
     * 获取余额
     */
    public final static int BALANCE_PHONE = 5;
}
