/*
 * Puts an equal gap on all four sides of each grid cell. An item that spans the whole row, or any
 * item under a manager that is not a GridLayoutManager, gets no gap.
 */
package com.altenor.mobile.mall.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格商品之间的间距；占满整行的条目（头部、标题栏、底部）不留间距
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /** 每个格子四周的间距（单边） */
    private final int mSpace;

    public GridItemDecoration(Context context) {
        // 2dp on each side, so neighbouring cells end up 4dp apart. At density 3 that is 6px per
        // side and 12px between cells.
        mSpace = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // A span size below the span count marks an ordinary cell. Full-row items have a span size
        // equal to the span count.
        if (manager instanceof GridLayoutManager
                && ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize()
                < ((GridLayoutManager) manager).getSpanCount()) {
            outRect.set(mSpace, mSpace, mSpace, mSpace);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
