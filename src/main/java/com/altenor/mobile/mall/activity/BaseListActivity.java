package com.altenor.mobile.mall.activity;

import android.app.ListActivity;

/**
 * 列表界面的基类
 * <p/>
 * Its layout must hold a ListView with the id {@code @android:id/list}, as ListActivity requires.
 */
public class BaseListActivity extends ListActivity {
}
