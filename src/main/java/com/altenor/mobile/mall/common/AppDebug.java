/*
 * Static wrappers over android.util.Log, one per level, so all app logging passes through one
 * class that cannot be instantiated.
 */
package com.altenor.mobile.mall.common;

import android.util.Log;

/**
 * 日志输出.
 */
public class AppDebug {

    private AppDebug() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
