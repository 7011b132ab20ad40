/*
 * Exercises the older home screen against the server. It covers the banner pages, menu tiles, the
 * recommend row and the topic rows with their "more" screens. It also covers prices filled in
 * after the layout arrives, price reports sent back to the server, and pull to refresh. Before
 * each test the interface list is fetched through the app's own request and stored in
 * InterfaceMap, and the topic list's URL is taken from there. open then waits until every part of
 * the screen has loaded.
 */
package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.activity.HomePageActivityTest.BARE_TILES;
import static com.altenor.mobile.mall.activity.HomePageActivityTest.opens;
import static com.altenor.mobile.mall.activity.HomePageActivityTest.reboundBeforeItsPrice;
import static com.altenor.mobile.mall.activity.HomePageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.data.InterfaceMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.entity.InterfaceConfigListEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Older home against the stand-in: banner, menu tiles, recommend row and topic rows with their "more" screens,
 * JD prices reported back, pull to refresh. The topic list's URL comes from the interface list, as at start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void loadInterfaceList() {
        // Runs before any activity is built, so the topic request finds its URL in InterfaceMap.
        InterfaceMap.getInstance().setInterfaceMap(TestBackend.<InterfaceConfigListEntity>call(
                r -> BusinessRequest.getInstance().requestURLList(null, r)).getInterList());
    }

    private HomeActivity open() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout recommend = a.findViewById(R.id.home_recommend_item_layout);
        ListView topics = a.findViewById(R.id.home_category_recycler_view);
        ViewPager banner = a.findViewById(R.id.home_view_pager);
        // Each part loads on its own: one recommend row, three topic rows, a banner adapter, a
        // listener on the third menu tile, and the refresh header hidden once loading ends.
        TestBackend.waitUntil(() -> recommend.getChildCount() == 1 && topics.getChildCount() == 3 && banner.getAdapter() != null
                && a.findViewById(R.id.home_channel_image_3).hasOnClickListeners()
                && !a.findViewById(R.id.home_pull_refresh_view).findViewById(R.id.pull_refresh_text).isShown());
        return a;
    }

    /** The recommend row's product strip. */
    private static RecyclerView recommendStrip(HomeActivity a) {
        View row = ((LinearLayout) a.findViewById(R.id.home_recommend_item_layout)).getChildAt(0);
        return row.findViewById(R.id.home_category_item_recycler_view);
    }

    @Test
    public void showsBannerMenuRecommendAndTopicsAndOpensTheirScreens() {
        HomeActivity a = open();
        assertEquals(4, ((ViewPager) a.findViewById(R.id.home_view_pager)).getAdapter().getCount());
        a.findViewById(R.id.home_channel_image_3).performClick();
        Intent category = shadowOf(a).getNextStartedActivity();
        // The third menu tile opens category 2, named 食品.
        assertEquals(2, category.getIntExtra("categoryId", -1));
        assertEquals("食品", category.getStringExtra("categoryName"));
        assertEquals(".activity.UBitActivity", opens(a, a.findViewById(R.id.home_uScore_exchange_text_view)));

        View recommend = ((LinearLayout) a.findViewById(R.id.home_recommend_item_layout)).getChildAt(0);
        assertEquals("为你推荐", text(recommend, R.id.home_category_item_title_text_view));
        recommend.findViewById(R.id.home_category_item_more_view).performClick();
        ArrayList<ProductView> handed = shadowOf(a).getNextStartedActivity().getParcelableArrayListExtra("layoutViewList");
        // "More" on the recommend row hands on 30 products, the first being 1001.
        assertEquals(30, handed.size());
        assertEquals(1001L, handed.get(0).getProductId());

        ListView topics = a.findViewById(R.id.home_category_recycler_view);
        View topic = topics.getChildAt(0);
        assertEquals("新品上市", text(topic, R.id.home_category_item_title_text_view));
        RecyclerView strip = topic.findViewById(R.id.home_category_item_recycler_view);
        View cell = strip.getChildAt(1);
        assertEquals("无线充电板", text(cell, R.id.goods_title_view));
        // The title is set when the cell is bound, but the price comes in a later reply, so it is
        // awaited; 6.9折 is the discount label shown with it.
        TestBackend.waitUntil(() -> text(cell, R.id.goods_price_view).equals("¥89.00"));
        assertEquals("6.9折", text(cell, R.id.goods_discount_view));
        cell.performClick();
        assertEquals(1006L, shadowOf(a).getNextStartedActivity().getLongExtra("id", -1));

        // the first row's "more" hands on that topic's products only, whatever rows the list view reused it for
        topic.findViewById(R.id.home_category_item_more_view).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(".activity.TopicProductsActivity", more.getComponent().getShortClassName());
        // The topic screen receives the topic's id 22, its name and its 8 products, starting at
        // 1004.
        assertEquals(22L, more.getLongExtra("topicId", -1));
        assertEquals("新品上市", more.getStringExtra("topicName"));
        ArrayList<ProductView> products = more.getParcelableArrayListExtra("productsList");
        assertEquals(8, products.size());
        assertEquals(1004L, products.get(0).getProductId());

        // 1007 in the first strip is a JD product: its JD price is reported back
        TestBackend.waitUntil(() -> backend.server.priceReports().contains("\"productId\":1007,\"marketPrice\":4999.0,\"price\":4199.0"));
    }

    @Test
    public void pullToRefreshReloadsWithoutRepeatingRows() {
        HomeActivity a = open();
        View pull = a.findViewById(R.id.home_pull_refresh_view);
        long t = SystemClock.uptimeMillis();
        // Down at y=100, then moves to 200 and 400, drag the header 300 px; releasing there starts
        // a refresh and shows the refreshing text.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        assertEquals("正在刷新…", text(pull, R.id.pull_refresh_text));

        TestBackend.waitUntil(() -> !pull.findViewById(R.id.pull_refresh_text).isShown());
        // After the reload there is still one recommend row and the topic adapter holds three
        // entries, so the new rows replaced the old ones.
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.home_recommend_item_layout)).getChildCount());
        assertEquals(3, ((ListView) a.findViewById(R.id.home_category_recycler_view)).getAdapter().getCount());
    }

    @Test
    public void aLatePriceStaysOutOfACellReboundToAnotherProduct() {
        // the price replies make 2001 and 2003 U-bit products (the tiles price them in money)
        backend.server.setLayout("phonehome", "[2001,1005,1010,1018,1021,1016,2003]");
        RecyclerView strip = recommendStrip(open());
        TestBackend.waitUntil(() -> text(strip.getChildAt(0), R.id.goods_price_view).equals("59U币"));
        // The holder handed back still shows 59U币, so the 49U币 value given to the helper has not
        // replaced it.
        View cell = reboundBeforeItsPrice(strip, 6, 0, R.id.goods_price_view, "49U币").itemView;
        assertEquals("59U币", text(cell, R.id.goods_price_view));
    }

    @Test
    public void recommendProductsWithoutInfoOrPriceShowWhatIsKnown() {
        // In this layout the first cell's price stays empty, while the second gets ¥29.90 once its
        // reply arrives.
        backend.server.setLayout("phonehome", BARE_TILES);
        RecyclerView strip = recommendStrip(open());
        TestBackend.waitUntil(() -> text(strip.getChildAt(1), R.id.goods_price_view).equals("¥29.90"));
        assertEquals("", text(strip.getChildAt(0), R.id.goods_price_view));
    }
}
