package com.altenor.mobile.mall.request.common;

/**
 * 版本检查状态
 */
public class OTAStatus {
    /**
     * 检查更新成功
     */
    public final static String OTA_STAUTS_SUCCESS = "200";
    /**
     * 无需更新
     */
    public final static String OTA_STAUTS_NO_NEW_APK = "204";
}
