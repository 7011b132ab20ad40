/*
 * Drives the mall home screen under Robolectric against the TestBackend rule's server. Each test
 * seeds login, accounts, layouts, province or server failures, builds HomePageActivity, then polls
 * with TestBackend.waitUntil until the RecyclerView adapter holds an exact row count before
 * reading any row. Rows are reached by adapter position, so the HEAD offset fixes where the
 * recommend cells begin. Clicks are judged by the shadow activity's queue of started intents, and
 * each opens call takes one intent off that queue.
 */
package com.altenor.mobile.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.request.data.entity.HomeInfoEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Mall home against the stand-in: menu, selection (topic 21, 8 products), banner, recommend grid with prices,
 * JD prices with the web fallback and the reports sent back, load more, and every button's target.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    /** Rows before the recommend cells: header, "selection" bar, 8 selection cells, "recommend" bar. */
    private static final int HEAD = 11;
    /** Two product tiles without synchroInfo: 9999, which has no price at the stand-in, and 1005. */
    static final String BARE_TILES = "[{\"itemType\":1,\"fromId\":9999,\"title\":\"已下架\"},"
            + "{\"itemType\":1,\"fromId\":1005,\"title\":\"快充数据线 1米\"}]";

    /**
     * The rule's server is what the tests seed (logins, accounts, layouts, JD price failure) and
     * read back (price and stock reports).
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Blocks until the adapter exists and reports exactly rows items; with HEAD 11 and the default
     * 30 recommend products that is 41. Waiting for the exact count keeps later row lookups from
     * running before the recommend reply has been applied.
     */
    private HomePageActivity open(int rows) {
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.home_recycler_view);
        TestBackend.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return a;
    }

    /** Scrolls the row into view and returns it once bound. */
    static View row(RecyclerView rv, int position) {
        // Scrolling first makes the RecyclerView lay out and bind a holder for the position; an
        // off-screen position has no holder, so the lookup would stay null.
        rv.scrollToPosition(position);
        TestBackend.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the class name of the screen it starts. */
    static String opens(Activity a, View v) {
        v.performClick();
        // getNextStartedActivity removes the intent it returns, so successive calls each see the
        // start caused by their own click.
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * Binds a new holder to position from, which asks that product's price, and at once rebinds it to position to;
     * returns it once the price reply for from is in, that is once a holder bound to from shows price.
     */
    static RecyclerView.ViewHolder reboundBeforeItsPrice(RecyclerView rv, int from, int to, int priceView, String price) {
        // Binding one holder to from and then at once to to leaves the request started for from
        // outstanding while the holder already shows to, which is the case a late reply must not
        // disturb.
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder cell = adapter.createViewHolder(rv, adapter.getItemViewType(from));
        adapter.bindViewHolder(cell, from);
        adapter.bindViewHolder(cell, to);
        // A separate holder is polled so that rebinding it never touches cell.
        RecyclerView.ViewHolder check = adapter.createViewHolder(rv, adapter.getItemViewType(from));
        // Each poll rebinds check to from; once it shows price, the reply for from has arrived and
        // whatever it did to cell has already happened.
        TestBackend.waitUntil(() -> {
            adapter.bindViewHolder(check, from);
            return text(check.itemView, priceView).equals(price);
        });
        return cell;
    }

    /**
     * Stores a home info holding only the province id in the UserInfo singleton, so a screen built
     * afterwards reads that province.
     */
    static void setProvince(int province) {
        HomeInfoEntity home = new HomeInfoEntity();
        home.setCurrentProvinceId(province);
        UserInfo.getInstance().setHomeInfo(home);
    }

    @Test
    public void showsHomeWithPricesAndOpensEachTarget() {
        // Logging in and giving the account 2550 lets the header show a usable balance, which the
        // assertion below expects as 26.
        backend.login("13800000001", "secret1");
        backend.server.giveAccount("13800000001", 0, 0, 2550);
        // The default layout yields 30 recommend cells after the 11 leading rows.
        HomePageActivity a = open(HEAD + 30);
        RecyclerView rv = a.findViewById(R.id.home_recycler_view);

        // the banner comes in its own reply, which may land after the recommend rows
        TestBackend.waitUntil(() -> ((ViewPager) row(rv, 0).findViewById(R.id.home_view_pager)).getAdapter() != null);
        View header = row(rv, 0);
        ViewPager banner = header.findViewById(R.id.home_view_pager);
        // The indicator row holds one dot per banner page, 4 each here.
        assertEquals(4, banner.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) header.findViewById(R.id.home_view_pager_point)).getChildCount());
        // Pages become children only after the pager lays out, so the first child is awaited
        // before it is clicked.
        TestBackend.waitUntil(() -> banner.getChildCount() > 0);
        assertEquals(".activity.TopicProductsActivity", opens(a, banner.getChildAt(0)));
        // row(rv, 0) is looked up inside the poll so the currently bound header is read each time.
        TestBackend.waitUntil(() -> text(row(rv, 0), R.id.home_uScore_usable_text_view).equals("可用U币：26"));
        assertEquals(".activity.UBitActivity", opens(a, header.findViewById(R.id.home_uScore_exchange_text_view)));
        // menu item 3 is category 1; the category id must arrive as the int the list screen reads
        header.findViewById(R.id.home_channel_image_2).performClick();
        Intent category = shadowOf(a).getNextStartedActivity();
        assertEquals(1, category.getIntExtra("categoryId", -1));
        assertEquals("数码", category.getStringExtra("categoryName"));
        header.findViewById(R.id.home_channel_image_1).performClick();
        // Menu item 2 opens a topic screen and passes topicId as a long, unlike the int categoryId
        // above.
        assertEquals(22L, shadowOf(a).getNextStartedActivity().getLongExtra("topicId", -1));

        // Row 1 is the selection bar and row 2 the first of its 8 cells.
        assertEquals("精选", text(row(rv, 1), R.id.text_view));
        View selection = row(rv, 2);
        assertEquals("星河手机 X1 32G 黑色", text(selection, R.id.product_grid_title_view));
        TestBackend.waitUntil(() -> text(row(rv, 2), R.id.product_grid_price_view).equals("¥1299.00"));
        // HEAD - 1, row 10, is the recommend bar; HEAD + 2, row 13, is the third recommend cell.
        assertEquals("推荐", text(row(rv, HEAD - 1), R.id.text_view));
        View recommend = row(rv, HEAD + 2);
        assertEquals("每日坚果 750g", text(recommend, R.id.product_grid_title_view));
        // The price comes in a later reply, so the cell is fetched again in each poll.
        TestBackend.waitUntil(() -> text(row(rv, HEAD + 2), R.id.product_grid_price_view).equals("¥89.00"));
        assertEquals("返9U币", text(row(rv, HEAD + 2), R.id.product_grid_ubit_view));
        assertEquals("销量：2300", text(row(rv, HEAD + 2), R.id.product_grid_sales_view));
        row(rv, HEAD + 2).performClick();
        // The detail screen gets the product id as a long and its source as the string "1".
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(1010L, detail.getLongExtra("id", -1));
        assertEquals("1", detail.getStringExtra("from"));

        // The top and bottom bar buttons each start a fixed screen; the member button reaches
        // PersonalActivity here because this test is logged in.
        assertEquals(".activity.CategoryActivity", opens(a, a.findViewById(R.id.home_top_menu_button)));
        assertEquals(".activity.SearchActivity", opens(a, a.findViewById(R.id.home_top_search_edit_text)));
        assertEquals(".activity.MainActivity", opens(a, a.findViewById(R.id.bar_main_view)));
        assertEquals(".activity.UBitActivity", opens(a, a.findViewById(R.id.bar_uBit_view)));
        assertEquals(".activity.ShoppingCartActivity", opens(a, a.findViewById(R.id.bar_cart_view)));
        assertEquals(".activity.PersonalActivity", opens(a, a.findViewById(R.id.bar_member_view)));
    }

    @Test
    public void memberButtonAsksToLogInFirst() {
        // Without a login, the member button starts LoginActivity instead.
        HomePageActivity a = open(HEAD + 30);
        assertEquals(".activity.LoginActivity", opens(a, a.findViewById(R.id.bar_member_view)));
    }

    @Test
    public void jdProductsTakeTheWebPriceWhenTheJdApiFailsAndReportPriceAndStock() {
        // 1007, the 7th selection product, is a JD product out of stock in province 1
        setProvince(1);
        // Making the JD price call fail forces the screen onto the web price.
        backend.server.setJdPriceDown(true);
        HomePageActivity a = open(HEAD + 30);
        // Selection cells start at row 2, so row 8 is the 7th one, product 1007; binding it starts
        // that product's price and stock lookups.
        row(a.findViewById(R.id.home_recycler_view), 8);

        // Both reports must mention 1007 before either is parsed.
        TestBackend.waitUntil(() -> backend.server.priceReports().contains("1007") && backend.server.stockReports().contains("1007"));
        String prices = backend.server.priceReports();
        assertTrue(prices, prices.contains("\"productId\":1007,\"marketPrice\":4999.0,\"price\":4199.0"));
        assertTrue(backend.server.stockReports().contains("\"productId\":1007,\"status\":0"));
    }

    @Test
    public void loadMoreAppendsTheNextRecommendPageThenShowsTheEnd() {
        // Scrolling far past the end asks for the next recommend page, which adds two cells: 43
        // rows, the last at HEAD + 31.
        HomePageActivity a = open(HEAD + 30);
        RecyclerView rv = a.findViewById(R.id.home_recycler_view);
        rv.scrollBy(0, 100000);
        TestBackend.waitUntil(() -> rv.getAdapter().getItemCount() == HEAD + 32);
        assertEquals("优币兑换 零食礼包", text(row(rv, HEAD + 31), R.id.product_grid_title_view));

        // An upward scroll followed by another scroll to the end asks once more; that page is
        // empty, so one footer row saying there is no more data is appended, giving HEAD + 33.
        rv.scrollBy(0, -300);
        rv.scrollBy(0, 100000);
        TestBackend.waitUntil(() -> rv.getAdapter().getItemCount() == HEAD + 33);
        assertEquals("没有更多数据了", text(row(rv, HEAD + 32), R.id.tv_content));
    }

    @Test
    public void oneRecommendProductIsShownAfterItsBar() {
        // A layout of one product id yields exactly one recommend cell: HEAD + 1 = 12 rows, with
        // the cell at row HEAD right after the bar.
        backend.server.setLayout("phonehome", "[1005]");
        HomePageActivity a = open(HEAD + 1);
        RecyclerView rv = a.findViewById(R.id.home_recycler_view);
        assertEquals("推荐", text(row(rv, HEAD - 1), R.id.text_view));
        assertEquals("快充数据线 1米", text(row(rv, HEAD), R.id.product_grid_title_view));
    }

    @Test
    public void aLatePriceStaysOutOfACellReboundToAnotherProduct() {
        // the price replies make 2001 and 2003 U-bit products (the tiles price them in money)
        backend.server.setLayout("phonehome", "[2001,1005,1010,1018,1021,1016,1028,1002,1006,1008,2003]");
        // Eleven ids give HEAD + 11 rows: 2001 at row HEAD and 2003 last at row HEAD + 10.
        RecyclerView rv = open(HEAD + 11).findViewById(R.id.home_recycler_view);
        // The price of 2001 is awaited first, so cell can later be compared with it.
        TestBackend.waitUntil(() -> text(row(rv, HEAD), R.id.product_grid_price_view).equals("59U币"));
        // The holder is bound to 2003, whose reply will say 49U币, then rebound to 2001 before that
        // reply lands.
        View cell = reboundBeforeItsPrice(rv, HEAD + 10, HEAD, R.id.product_grid_price_view, "49U币").itemView;
        assertEquals("59U币", text(cell, R.id.product_grid_price_view));
    }

    @Test
    public void recommendProductsWithoutInfoOrPriceShowWhatIsKnown() {
        backend.server.setLayout("phonehome", BARE_TILES);
        RecyclerView rv = open(HEAD + 2).findViewById(R.id.home_recycler_view);
        // Row HEAD is 9999, which gets no price and keeps an empty price text; row HEAD + 1 is
        // 1005, priced at ¥29.90 from its reply alone.
        TestBackend.waitUntil(() -> text(row(rv, HEAD + 1), R.id.product_grid_price_view).equals("¥29.90"));
        assertEquals("", text(row(rv, HEAD), R.id.product_grid_price_view));
    }

    /** Opens the screen and waits until its loading dialog has closed; returns the latest toast. */
    private static String loadingClosed() {
        // Each call builds a new screen, and getLatestDialog gives the newest dialog, which is
        // that screen's loading dialog.
        Robolectric.buildActivity(HomePageActivity.class).setup();
        TestBackend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aMenuOrSelectionThatFailsClosesTheLoadingDialog() {
        // An empty menu layout must still close the dialog; no toast is checked for this case.
        backend.server.setLayout("phonemenu", "[]");
        loadingClosed();
        // With the layout removed, the server's missing-layout message is shown as a toast.
        backend.server.setLayout("phonemenu", null);
        assertEquals("没有该布局: phonemenu", loadingClosed());
        // Five products plus a topic id the server does not have: this time the failure comes from
        // the topic lookup.
        backend.server.setLayout("phonemenu", "[1001,1002,1003,1004,1005,{\"itemType\":2,\"fromId\":99,\"title\":\"旧专题\"}]");
        assertEquals("专题不存在", loadingClosed());
        // With the server stopped, the request fails at the network level and the screen shows its
        // offline message.
        backend.server.stop();
        assertEquals("网络未连接，请检查网络", loadingClosed());
    }
}
