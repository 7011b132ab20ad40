/*
 * Makes the window's status bar transparent so that content is laid out beneath it, with the steps
 * chosen by Android version.
 */
package com.altenor.mobile.mall.util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class HideBarUtil {

    /**
     * 透明状态栏：内容延伸到状态栏下面（4.4 起半透明，5.0 起全透明）
     */
    public static void setStatusBarTran(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets content extend under the bar. LAYOUT_STABLE keeps insets
            // steady when bars show or hide.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Android 4.4 can only make the bar translucent. Below 4.4 the window is left as it
            // is.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
