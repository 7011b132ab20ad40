package com.altenor.mobile.mall.activity;

import android.app.Activity;

/**
 * 所有界面的基类
 * <p/>
 * Application-wide setup (request queue, image loader, database, user info) is done once in
 * MallApplication, so screens only use the plain Activity API. Subclasses override the lifecycle
 * methods as protected.
 */
public class BaseActivity extends Activity {
}
