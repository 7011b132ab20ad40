/*
 * Exercises the category, topic and recommended product screens with the test backend's server,
 * which serves pages, prices and stock and records the price and stock reports sent back to it.
 * Each screen holds a list and a grid over the same products, switched by the fab. row waits until
 * a position is laid out and its price is set, and pullUp scrolls to the end and drags to load the
 * next page. Several tests delay prices on the server to check that a view rebound to another
 * product never keeps, or later receives, a price meant for a different product.
 */
package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.activity.HomePageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.request.data.ProductStock;
import com.altenor.mobile.mall.request.data.ProductSynchroInfo;
import com.altenor.mobile.mall.request.data.ProductView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Category, topic and recommended products against the stand-in: pages with prices, list/grid switch after
 * a page has loaded, load more to the end, cart and detail from a row, "no data" on an empty category.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void emptyCart() {
        CartGoodsMap.getInstance().initCart();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass points the given intent at the screen class, so callers pass only the extras.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The row at position, scrolled into view, once its price has come. */
    static View row(AbsListView list, int position) {
        // setSelection only asks for a scroll that is laid out later, so the wait checks both that
        // the position is in the visible range and that its price text is filled.
        list.setSelection(position);
        TestBackend.waitUntil(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position
                && ((TextView) list.getChildAt(position - list.getFirstVisiblePosition())
                .findViewById(list instanceof ListView ? R.id.product_item_price_view : R.id.product_grid_price_view)).length() > 0);
        // Children are indexed from the first visible position: position 12 with position 9 first
        // visible is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls the content to its end and pulls the refresh view up past the refresh distance. */
    static void pullUp(View pull, AbsListView content) {
        // The content must be selected to its last item and unable to scroll further down before
        // the drag starts, so the gesture acts as a pull-up.
        content.setSelection(content.getCount() - 1);
        TestBackend.waitUntil(() -> !content.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        // The drag moves from y=400 to y=100 in two steps, 300 pixels up in all, and then lifts;
        // all four events share one timestamp.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /**
     * Only id, title, partner source and image are set, so any price such a product shows must
     * have been fetched from the server.
     */
    private static ArrayList<ProductView> products(long... ids) {
        ArrayList<ProductView> list = new ArrayList<>();
        for (long id : ids) {
            ProductView p = new ProductView();
            p.setProductId(id);
            p.setTitle("p" + id);
            p.setFromPartner("1");
            p.setImgUrl("http://img.shop.example/img/product.png");
            list.add(p);
        }
        return list;
    }

    /** 1019, then 9999 (no price at the stand-in), six more, and the JD products 1004 and 1007 out of sight. */
    private static ArrayList<ProductView> withJdAtTheEnd() {
        ArrayList<ProductView> list = products(1019, 9999, 1018, 1020, 1021, 1022, 1023, 1016, 1004, 1007);
        // Indices 8 and 9 hold 1004 and 1007, the two products flagged as synchro.
        list.get(8).setSynchro(true);
        list.get(9).setSynchro(true);
        return list;
    }

    /** A new row (or cell) of the view's adapter bound to position from and at once rebound to position to. */
    private static View rebound(AbsListView view, int from, int to) {
        // The inner call creates a fresh view for from; passing it as convertView to the outer
        // call rebinds it to to, the way recycling does.
        return view.getAdapter().getView(to, view.getAdapter().getView(from, null, view), view);
    }

    /**
     * A list row and a grid cell rebound from 1019 to 9999 show no price; rebound to 1019 before the JD price of
     * 1004 or 1007 has come, they still show 1019's price after it. Returns the row and the cell rebound to 9999.
     */
    private View[] reboundRowsShowTheirOwnProduct(Activity a) {
        ListView list = a.findViewById(R.id.products_list_view);
        GridView grid = a.findViewById(R.id.products_grid_view);
        // This waits until position 0, product 1019, is priced, so that a view rebound from it
        // starts out carrying a real price.
        TestBackend.waitUntil(() -> text(list.getAdapter().getView(0, null, list), R.id.product_item_price_view).equals("¥129.00"));
        // Product 9999 has no price on the server, so the views rebound to it must show an empty
        // price rather than 1019's.
        View[] unpriced = {rebound(list, 0, 1), rebound(grid, 0, 1)};
        assertEquals("", text(unpriced[0], R.id.product_item_price_view));
        assertEquals("", text(unpriced[1], R.id.product_grid_price_view));

        // The list row comes from position 8 (1004) and the grid cell from position 9 (1007), and
        // both are rebound to 1019 while the prices for those products are still pending.
        View item = rebound(list, 8, 0), cell = rebound(grid, 9, 0);
        // Reports for 1004 and 1007 mean their price replies have arrived, and the rebound views
        // must not have taken them.
        TestBackend.waitUntil(() -> backend.server.priceReports().contains("\"productId\":1004,")
                && backend.server.priceReports().contains("\"productId\":1007,"));
        assertEquals("¥129.00", text(item, R.id.product_item_price_view));
        assertEquals("¥129.00", text(cell, R.id.product_grid_price_view));
        return unpriced;
    }

    @Test
    public void categoryProductsPagePricesCartDetailSwitchAndLoadMore() {
        // HomePageActivityTest's helper sets the province to 1 before the screen opens, and the
        // stock report checked below depends on that province.
        HomePageActivityTest.setProvince(1);
        CategoryProductsActivity a = open(CategoryProductsActivity.class,
                new Intent().putExtra("categoryName", "数码").putExtra("categoryId", 1));
        assertEquals("数码", ((TextView) a.findViewById(R.id.products_list_top_title_text)).getText().toString());
        ListView list = a.findViewById(R.id.products_list_view);
        GridView grid = a.findViewById(R.id.products_grid_view);

        View first = row(list, 0);
        assertEquals("星河手机 X1 32G 黑色", text(first, R.id.product_item_title_view));
        assertEquals("¥1299.00", text(first, R.id.product_item_price_view));
        assertEquals("已售320件", text(first, R.id.product_item_sales_view));
        assertEquals("8.7折", text(first, R.id.product_item_discount_view));
        assertEquals(View.VISIBLE, first.findViewById(R.id.product_item_discount_view).getVisibility());
        first.findViewById(R.id.product_item_cart_image_view).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CartGoodsMap.getInstance().getCounts());
        first.findViewById(R.id.product_item_go_detail).performClick();
        // The detail button starts an activity carrying the product id as a long extra named id.
        assertEquals(1001L, shadowOf(a).getNextStartedActivity().getLongExtra("id", -1));

        // 1004 is a JD product, out of stock in province 1: its JD price and its stock go back
        row(list, 3);
        // The screen sends 1004's fetched price and stock back to the server, and the report text
        // is matched exactly, including market price and price.
        TestBackend.waitUntil(() -> backend.server.priceReports().contains("\"productId\":1004,\"marketPrice\":1199.0,\"price\":999.0")
                && backend.server.stockReports().contains("\"productId\":1004,\"status\":0"));

        // grid after the first page, then page 2 from the grid, then the list again
        a.findViewById(R.id.products_list_fab).performClick();
        // The fab toggles between list and grid, so after one tap the grid's pull-refresh
        // container is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.products_grid_pull_refresh_view).getVisibility());
        View cell = row(grid, 1);
        assertEquals("¥1499.00", text(cell, R.id.product_grid_price_view));
        cell.findViewById(R.id.product_grid_image_view).performClick();
        assertEquals(1002L, shadowOf(a).getNextStartedActivity().getLongExtra("id", -1));
        // Prices are delayed by one second so that page 2 is still unpriced when the reused cell
        // is bound below.
        backend.server.setPriceDelay(1000);
        pullUp(a.findViewById(R.id.products_grid_pull_refresh_view), grid);
        // The first page holds 10 products and page 2 adds one, giving 11.
        TestBackend.waitUntil(() -> grid.getCount() == 11);
        // a cell reused for page 2's product before its price is in shows no earlier price
        grid.getAdapter().getView(10, cell, grid);
        assertEquals("", text(cell, R.id.product_grid_price_view));
        a.findViewById(R.id.products_list_fab).performClick();
        // The condition is already true; waitUntil is used here only for the turn of the main
        // looper it gives, so the switch back to the list is applied.
        TestBackend.waitUntil(() -> true);
        assertEquals(11, list.getCount());
        // the reused row shows page 2's price once the page's prices are in
        TestBackend.waitUntil(() -> "35U币".equals(text(row(list, 10), R.id.product_item_price_view)));

        View pull = a.findViewById(R.id.products_pull_refresh_view);
        // Pulling up again at 11 items finds no further page: the footer, the third child of the
        // pull view, says so, and the count stays 11.
        pullUp(pull, list);
        TestBackend.waitUntil(() -> true);
        assertEquals("没有更多数据了", text(((ViewGroup) pull).getChildAt(2), R.id.pull_refresh_text));
        assertEquals(11, list.getCount());
    }

    @Test
    public void emptyCategorySaysNoData() {
        // Category 999 has no products on the server.
        CategoryProductsActivity a = open(CategoryProductsActivity.class,
                new Intent().putExtra("categoryName", "礼服").putExtra("categoryId", 999));
        TextView progress = a.findViewById(R.id.products_list_progress_view);
        // The progress view doubles as the empty-state text, which is shown once the empty reply
        // has been handled.
        TestBackend.waitUntil(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", progress.getText().toString());
        assertEquals(0, ((ListView) a.findViewById(R.id.products_list_view)).getCount());
    }

    @Test
    public void lateJdPriceStaysOffARowReboundToAnotherProduct() {
        // A half-second price delay lets the row be recycled before 1004's price reply comes back.
        backend.server.setPriceDelay(500);
        CategoryProductsActivity a = open(CategoryProductsActivity.class,
                new Intent().putExtra("categoryName", "数码").putExtra("categoryId", 1));
        ListView list = a.findViewById(R.id.products_list_view);
        // 1004's row is recycled for 1001 before 1004's JD price comes
        TestBackend.waitUntil(() -> list.getCount() == 10);
        View recycled = row(list, 3);
        // The row is rebound to position 0 (1001) with the old view as convertView, so the late
        // reply for 1004 must not overwrite it.
        list.getAdapter().getView(0, recycled, list);
        TestBackend.waitUntil(() -> backend.server.priceReports().contains("\"productId\":1004"));
        assertEquals("¥1299.00", text(recycled, R.id.product_item_price_view));
    }

    @Test
    public void topicProductsLoadedByIdThenMoreFromTheList() {
        // prices come late, so the list is first shown without them
        backend.server.setPriceDelay(300);
        TopicProductsActivity a = open(TopicProductsActivity.class,
                new Intent().putExtra("topicName", "家居节").putExtra("topicId", 24L));
        GridView grid = a.findViewById(R.id.products_grid_view);
        ListView list = a.findViewById(R.id.products_list_view);
        // The topic's first page, fetched by topic id, holds 10 products.
        TestBackend.waitUntil(() -> grid.getCount() == 10);
        a.findViewById(R.id.products_list_fab).performClick();
        View second = row(list, 1);
        assertEquals("¥129.00", text(second, R.id.product_item_price_view));
        assertEquals("6.5折", text(second, R.id.product_item_discount_view));
        assertEquals(View.VISIBLE, second.findViewById(R.id.product_item_discount_view).getVisibility());

        pullUp(a.findViewById(R.id.products_pull_refresh_view), list);
        // Pulling up loads the topic's next page, taking the list from 10 to 12.
        TestBackend.waitUntil(() -> list.getCount() == 12);
        a.findViewById(R.id.products_list_fab).performClick();
        TestBackend.waitUntil(() -> true);
        // The grid is bound to the same data, so after switching back it also holds 12.
        assertEquals(12, grid.getCount());
        assertEquals("牛津纺衬衫", text(row(grid, 11), R.id.product_grid_title_view));
    }

    @Test
    public void topicProductsHandedInArePricedAndPageOn() {
        // With productsList handed in, the screen shows those products as given, for example the
        // title p1019, while their prices are still fetched from the server.
        TopicProductsActivity a = open(TopicProductsActivity.class, new Intent().putExtra("topicName", "家居节")
                .putExtra("topicId", 24L).putParcelableArrayListExtra("productsList",
                        products(1018, 1019, 1020, 1021, 1022, 1023, 1016, 1012, 1009, 1005)));
        GridView grid = a.findViewById(R.id.products_grid_view);
        assertEquals("p1019", text(row(grid, 1), R.id.product_grid_title_view));
        assertEquals("¥129.00", text(row(grid, 1), R.id.product_grid_price_view));
        // The next page is fetched from the server by topic id and adds two products, making 12.
        pullUp(a.findViewById(R.id.products_grid_pull_refresh_view), grid);
        TestBackend.waitUntil(() -> grid.getCount() == 12);
        assertEquals("牛津纺衬衫", text(row(grid, 11), R.id.product_grid_title_view));
    }

    @Test
    public void recommendedProductsHandedInPageOnFromTheGrid() {
        // prices come late, so list and grid are first shown without them
        backend.server.setPriceDelay(300);
        RecommendProductsActivity a = open(RecommendProductsActivity.class,
                new Intent().putParcelableArrayListExtra("layoutViewList", products(1001, 1004, 1010)));
        assertEquals("为你推荐", ((TextView) a.findViewById(R.id.products_list_top_title_text)).getText().toString());
        ListView list = a.findViewById(R.id.products_list_view);
        GridView grid = a.findViewById(R.id.products_grid_view);
        a.findViewById(R.id.products_list_fab).performClick();
        // Position 2 of the grid is product 1010, the third handed-in product.
        View cell = row(grid, 2);
        assertEquals("7.0折", text(cell, R.id.product_grid_discount_view));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.product_grid_discount_view).getVisibility());
        cell.findViewById(R.id.product_grid_cart_image_view).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.products_list_fab).performClick();
        View first = row(list, 0);
        assertEquals("¥1299.00", text(first, R.id.product_item_price_view));
        assertEquals(View.VISIBLE, first.findViewById(R.id.product_item_discount_view).getVisibility());
        first.findViewById(R.id.product_item_go_detail).performClick();
        assertEquals(1001L, shadowOf(a).getNextStartedActivity().getLongExtra("id", -1));

        a.findViewById(R.id.products_list_fab).performClick();
        pullUp(a.findViewById(R.id.products_grid_pull_refresh_view), grid);
        // The feed's next page adds two products after the three handed in, making 5.
        TestBackend.waitUntil(() -> grid.getCount() == 5);
        a.findViewById(R.id.products_list_fab).performClick();
        TestBackend.waitUntil(() -> true);
        // page 2 of the same feed: the next products, none of those on screen again
        assertEquals(5, list.getCount());
        assertEquals("优币兑换 保温杯", text(row(list, 3), R.id.product_item_title_view));
        assertEquals("优币兑换 零食礼包", text(row(list, 4), R.id.product_item_title_view));
    }

    @Test
    public void topicRowsReboundShowOnlyTheirOwnProduct() {
        View[] unpriced = reboundRowsShowTheirOwnProduct(open(TopicProductsActivity.class, new Intent()
                .putExtra("topicName", "家居节").putExtra("topicId", 24L).putParcelableArrayListExtra("productsList", withJdAtTheEnd())));
        // For the unpriced product 9999, the list row hides its market price, the grid cell leaves
        // it empty, and the grid's U-bit view is hidden.
        assertEquals(View.GONE, unpriced[0].findViewById(R.id.product_item_market_price_view).getVisibility());
        assertEquals("", text(unpriced[1], R.id.product_grid_market_price_view));
        assertEquals(View.GONE, unpriced[1].findViewById(R.id.product_grid_ubit_view).getVisibility());
    }

    @Test
    public void recommendedRowsReboundShowOnlyTheirOwnProduct() {
        ArrayList<ProductView> handed = withJdAtTheEnd();
        // Product 1019 carries an empty synchro info and stock; after rebinding to 9999, the sales
        // fields must still be empty rather than keep anything bound for 1019.
        handed.get(0).setInfo(new ProductSynchroInfo());
        handed.get(0).getInfo().setStock(new ProductStock());
        View[] unpriced = reboundRowsShowTheirOwnProduct(open(RecommendProductsActivity.class,
                new Intent().putParcelableArrayListExtra("layoutViewList", handed)));
        assertEquals("", text(unpriced[0], R.id.product_item_sales_view));
        assertEquals("", text(unpriced[1], R.id.product_grid_sales_view));
    }
}
