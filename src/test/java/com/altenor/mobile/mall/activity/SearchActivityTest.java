/*
 * Drives the search screen against the TestBackend rule's server. Each test types a keyword,
 * clicks search and polls until the adapter holds the expected number of results. It then checks
 * rows, paging, the empty message or how late prices are bound to rows. CartGoodsMap is a shared
 * singleton, so it is reset before every launch and cart counts start at zero. Row lookups, text
 * reads and the pull-up gesture come from the statically imported helpers of the other list tests.
 */
package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.activity.HomePageActivityTest.text;
import static com.altenor.mobile.mall.activity.ProductListsTest.pullUp;
import static com.altenor.mobile.mall.activity.ProductListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.data.CartGoodsMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Search against the stand-in's search service (pages of 8): results with prices, cart and detail from a row,
 * load more to the next page and the end, an empty result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * The activity and its result list, created again by open() for each test.
     */
    private SearchActivity a;
    private ListView list;

    @Before
    public void open() {
        CartGoodsMap.getInstance().initCart();
        a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        list = a.findViewById(R.id.products_list_view);
    }

    /**
     * Waits on both the adapter count and a laid-out first row, because the count can change
     * before the rows exist. With zero results there is no row to wait for, so only the count is
     * checked.
     */
    private void search(String keyword, int results) {
        ((EditText) a.findViewById(R.id.products_list_top_search_edit_text)).setText(keyword);
        a.findViewById(R.id.products_list_top_search_button).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getCount() == results && (results == 0 || row(list, 0) != null));
    }

    @Test
    public void keywordFindsProductsWithPricesForCartAndDetail() {
        search("纯棉", 5);
        View first = row(list, 0);
        assertEquals("纯棉四件套 1.8米", text(first, R.id.product_item_title_view));
        assertEquals("¥299.00", text(first, R.id.product_item_price_view));
        assertEquals("6.5折", text(first, R.id.product_item_discount_view));
        // The cart icon adds the product straight from the row: the toast and a cart count of 1
        // show it reached the freshly reset CartGoodsMap.
        first.findViewById(R.id.product_item_cart_image_view).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CartGoodsMap.getInstance().getCounts());

        // The detail link starts the detail screen with the product id and a "from" value of "1".
        // The back button then finishes the search screen.
        first.findViewById(R.id.product_item_go_detail).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(1021L, detail.getLongExtra("id", -1));
        assertEquals("1", detail.getStringExtra("from"));
        a.findViewById(R.id.products_list_top_back_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadMoreShowsTheNextPageThenTheEnd() {
        // A full page of 8 results, priced in U-bit, so a pull-up can ask for page 2.
        search("优币", 8);
        assertEquals("59U币", text(row(list, 0), R.id.product_item_price_view));
        View pull = a.findViewById(R.id.products_pull_refresh_view);
        pullUp(pull, list);
        // page 2 is added below page 1
        TestBackend.waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("59U币", text(row(list, 0), R.id.product_item_price_view));
        assertEquals("优币兑换 咖啡券", text(row(list, 8), R.id.product_item_title_view));

        // Page 2 held only two results (10 minus 8), so a further pull finds nothing and the pull
        // view's third child shows the end text.
        pullUp(pull, list);
        assertEquals("没有更多数据了", text(((ViewGroup) pull).getChildAt(2), R.id.pull_refresh_text));
    }

    @Test
    public void emptyResultShowsSoUntilTheNextSearch() {
        TextView progress = a.findViewById(R.id.products_list_progress_view);
        search("纯棉", 5);
        // A search with no hits after one with five hits must empty the list and show the message
        // in the progress view.
        search("没有的东西", 0);
        // Also waits on the list's own count, not only the adapter's, before the views are
        // checked.
        TestBackend.waitUntil(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("没有找到相关商品", progress.getText().toString());

        // A later search with hits hides the message again.
        search("纯棉", 5);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void rowReboundToAnotherProductShowsOnlyThatProductsPrice() {
        search("纯棉四件套", 2);
        // The server holds prices back by 1000 ms, so only a price the screen already has, such as
        // position 0's ¥299.00, shows at once, while position 2's ¥79.00 comes late.
        backend.server.setPriceDelay(1000);
        search("纯棉", 5);
        View priced = list.getChildAt(0);
        View waiting = list.getChildAt(2);
        // rows recycled the other way round before the late prices come
        list.getAdapter().getView(2, priced, list);
        assertEquals("", text(priced, R.id.product_item_price_view));
        list.getAdapter().getView(0, waiting, list);
        assertEquals("¥299.00", text(waiting, R.id.product_item_price_view));
        // When the delayed price arrives, it lands only on the view now bound to position 2, and
        // the view bound to position 0 keeps ¥299.00.
        TestBackend.waitUntil(() -> "¥79.00".equals(text(priced, R.id.product_item_price_view)));
        assertEquals("¥299.00", text(waiting, R.id.product_item_price_view));
    }
}
