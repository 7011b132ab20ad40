/*
 * Reads this app's versionName and versionCode from the PackageManager once, at init, into a
 * singleton. getInstance is null until then. The two fields are public and not final.
 */
package com.altenor.mobile.mall.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本信息.
 */
public class PackInfo {
    private static PackInfo instance;

    /** 版本名, 如 "1.0". */
    public String versionName;
    /** 版本号. */
    public int versionCode;

    private PackInfo(Context context) {
        try {
            // Flag 0 asks for no extra sections; versionName and versionCode are part of the basic
            // record anyway.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 读取版本信息, 须在第一个请求之前调用(Application.onCreate).
     */
    public static void init(Context context) {
        instance = new PackInfo(context);
    }

    public static PackInfo getInstance() {
        return instance;
    }
}
