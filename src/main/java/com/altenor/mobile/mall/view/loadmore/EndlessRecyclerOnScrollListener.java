package com.altenor.mobile.mall.view.loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 滚动到底部时加载更多
 * <p/>
 * onLoadMore is called once when the last item comes into view while scrolling down. It is not
 * called again until the adapter's item count has grown (a page or a footer was added).
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLayoutManager;

    /** 上次加载时的条目总数 */
    private int previousTotal = 0;
    /**
     * Starts true, so loading is only armed once the adapter reports more items than previousTotal
     * (0).
     */
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        // A load counts as done only when the item count grows. If a load adds nothing, onLoadMore
        // is not called again.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // Only on downward scrolls. With 20 items, 6 children and the first visible at 14: 20 - 6
        // = 14 ≤ 14, so the next page loads.
        if (!loading && dy > 0 && totalItemCount - visibleItemCount <= firstVisibleItem) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    /**
     * @param current_page 本监听计数的页码，从 2 开始
     */
    public abstract void onLoadMore(int current_page);
}
