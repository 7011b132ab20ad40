/*
 * Drives the U-bit sub-category product screen, opened with the same extras the U-bit mall sends
 * for a header label, and checks its grid and list views over one set of products. open() waits
 * until the grid holds the first page of 10 and the first price has arrived. Each view has its own
 * pull-to-refresh container. pullUp() scrolls a view to its end and drags its container, which
 * loads the next page, and item() reads fresh rows from the view's adapter.
 */
package com.altenor.mobile.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.view.PullToRefreshView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * U-bit products of one sub-category, opened with the extras a header label of the U-bit mall sends:
 * topic 36 "出行", sub-category 3601 "旅行" holds 11 products (pages of 10); the whole topic holds 13.
 */
@RunWith(RobolectricTestRunner.class)
public class UBitProductsActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private UBitProductsActivity activity;
    private AbsListView grid;
    private AbsListView list;

    @Before
    public void open() {
        // Sub-category 3601 inside topic 36, under the title "旅行".
        Intent intent = new Intent().putExtra("uBitName", "旅行").putExtra("uBitId", 3601).putExtra("uBitTopCid", 36);
        activity = Robolectric.buildActivity(UBitProductsActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.products_grid_view);
        list = activity.findViewById(R.id.products_list_view);
        // Waits for item 0's price as well as the count, since cells can exist before their
        // prices.
        TestBackend.waitUntil(() -> grid.getCount() == 10 && text(item(grid, 0), R.id.product_grid_price_view).length() > 0);
    }

    @Test
    public void showsProductsAsGridOrListWithStyledUbitPriceAndLoadsMore() {
        assertEquals("旅行", text(activity.findViewById(R.id.products_list_top_title_text)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.products_grid_pull_refresh_view).getVisibility());
        View pillow = item(grid, 0);
        assertEquals("优币兑换 旅行颈枕", text(pillow, R.id.product_grid_title_view));
        assertEquals("30U币", text(pillow, R.id.product_grid_price_view));
        // Item 7 shows a cash price instead of U-bit, so both kinds of price are covered on one
        // page.
        assertEquals("¥29.90", text(item(grid, 7), R.id.product_grid_price_view));
        pillow.findViewById(R.id.product_grid_image_view).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2002L, detail.getLongExtra("id", -1));

        // the button switches to the list over the same products
        activity.findViewById(R.id.products_list_fab).performClick();
        // Idling lets the switch finish before the visibility of the two containers is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.products_pull_refresh_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.products_grid_pull_refresh_view).getVisibility());
        // The list is laid out and shows the same 10 products as the grid.
        assertTrue(list.getChildCount() > 0);
        assertEquals(10, list.getCount());
        View row = item(list, 0);
        TextView price = row.findViewById(R.id.product_item_price_view);
        assertEquals("兑换价：30U币", price.getText().toString());
        // The span runs from 4 to 6, so it covers only the "30" after the four-character label in
        // "兑换价：30U币" and enlarges just the number.
        AbsoluteSizeSpan[] big = ((Spanned) price.getText()).getSpans(0, 9, AbsoluteSizeSpan.class);
        assertEquals(4, ((Spanned) price.getText()).getSpanStart(big[0]));
        assertEquals(6, ((Spanned) price.getText()).getSpanEnd(big[0]));
        TextView market = row.findViewById(R.id.product_item_market_price_view);
        assertEquals("¥59.00", market.getText().toString());
        // The market price ¥59.00 carries exactly one strikethrough span.
        assertEquals(1, ((Spanned) market.getText()).getSpans(0, 6, StrikethroughSpan.class).length);
        row.findViewById(R.id.product_item_go_detail).performClick();
        assertEquals(2002L, shadowOf(activity).getNextStartedActivity().getLongExtra("id", -1));

        // Page 2 of sub-category 3601 holds one product, making 11.
        pullUp(list, R.id.products_pull_refresh_view);
        TestBackend.waitUntil(() -> list.getCount() == 11);
        assertEquals("乳胶枕", text(item(list, 10), R.id.product_item_title_view));
        // Another pull finds nothing more, and the container's last child shows the end text.
        pullUp(list, R.id.products_pull_refresh_view);
        PullToRefreshView pull = activity.findViewById(R.id.products_pull_refresh_view);
        assertEquals("没有更多数据了", text(pull.getChildAt(pull.getChildCount() - 1), R.id.pull_refresh_text));
    }

    @Test
    public void gridLoadMoreKeepsTheSubCategory() {
        // The whole topic 36 holds 13 products, so its page 2 would bring 3, while the rest of the
        // sub-category is 1.
        pullUp(grid, R.id.products_grid_pull_refresh_view);
        // Polls for growth past 10, then idles so every cell is in before the exact count is
        // checked.
        TestBackend.waitUntil(() -> grid.getCount() > 10);
        shadowOf(Looper.getMainLooper()).idle();
        // the rest of 旅行, not page 2 of the whole topic (乳胶枕, 电影票, 折叠雨伞)
        assertEquals(11, grid.getCount());
        assertEquals("乳胶枕", text(item(grid, 10), R.id.product_grid_title_view));
    }

    /** Scrolls the list to its end and pulls its PullToRefreshView up past the refresh distance. */
    private void pullUp(AbsListView content, int pullView) {
        // Scrolling stops once the view cannot scroll further down or after 20 half-height steps,
        // so a short view ends at once. Idling after each step lets the list lay out the new rows.
        for (int i = 0; i < 20 && content.canScrollVertically(1); i++) {
            content.scrollListBy(content.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PullToRefreshView view = activity.findViewById(pullView);
        // Down at y 400, a move to y 100, then up: a 300-pixel upward drag while the list sits at
        // its end.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /** A fresh row or cell for the position from the view's own adapter. */
    private static View item(AbsListView view, int position) {
        // A null convert view makes the adapter inflate a new view, so reading rows does not
        // depend on layout or recycling.
        return view.getAdapter().getView(position, null, view);
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
