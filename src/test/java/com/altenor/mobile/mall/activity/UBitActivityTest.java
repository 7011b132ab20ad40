/*
 * Drives the U-bit mall screen against the TestBackend rule's server, whose layout "exchangemenu"
 * sets up header categories, a selection block and a paged topic in one RecyclerView. open()
 * launches the screen with its title extra and polls until sub-categories, the selection, the
 * first topic page and their prices have arrived, so every test starts from 17 rows. Rows are read
 * through row(), which binds a new holder from the screen's own adapter, so checks do not depend
 * on what is laid out on screen. Started screens are read back one at a time with next().
 */
package com.altenor.mobile.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.data.entity.TopicCategoryEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The U-bit mall against the backend stand-in: layout "exchangemenu" gives the selection topic (31, 4 products),
 * the paged topic (32, 12 products: pages of 10) and the four header topics with their sub-categories.
 * Rows: 0 header, 1 bar, 2-5 selection, 6 bar, 7.. topic products, then the footer.
 */
@RunWith(RobolectricTestRunner.class)
public class UBitActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private UBitActivity activity;
    private RecyclerView recycler;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(UBitActivity.class,
                new Intent().putExtra(UBitActivity.U_BIT_NAME, "U币兑换")).setup().get();
        // The 17 rows are the header, two section bars, 4 selection products and 10 topic
        // products; the footer is not there yet. Checking a price in row 2 and in row 16 makes the
        // wait cover the prices of the selection and of the topic, not just their rows.
        recycler = activity.findViewById(R.id.ubit_products_recycler_view);
        // sub-categories, selection and first topic page in, and the prices of both
        TestBackend.waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 17
                && text(row(0), R.id.trip_item1).length() > 0 && text(row(0), R.id.clothes_item1).length() > 0
                && text(row(2), R.id.product_grid_price_view).length() > 0
                && text(row(16), R.id.product_grid_price_view).length() > 0);
    }

    @Test
    public void showsExchangeMenuWithUbitPricesAndOpensScreens() {
        assertEquals("U币兑换", text(activity.findViewById(R.id.ubit_top_title_text)));

        View header = row(0);
        assertEquals("服饰", text(header, R.id.item_clothes));
        assertEquals("出行", text(header, R.id.item_trip));
        assertEquals("T恤", text(header, R.id.clothes_item1));
        assertEquals("雨具", text(header, R.id.trip_item3));
        // A sub-category label opens the sub-category product screen with its name, its id 3601
        // and its parent topic id 36.
        header.findViewById(R.id.trip_item1).performClick();
        Intent sub = next();
        assertEquals(UBitProductsActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("旅行", sub.getStringExtra("uBitName"));
        assertEquals(3601, sub.getIntExtra("uBitId", -1));
        assertEquals(36, sub.getIntExtra("uBitTopCid", -1));

        assertEquals("精选", text(row(1), R.id.text_view));
        assertEquals("推荐", text(row(6), R.id.text_view));
        // selection: 保温杯 5900 (1/100 U-bit), market price struck through; topic: 旅行颈枕 3000
        View cup = row(2);
        assertEquals("优币兑换 保温杯", text(cup, R.id.product_grid_title_view));
        assertEquals("59U币", text(cup, R.id.product_grid_price_view));
        assertEquals("¥79.00", text(cup, R.id.product_grid_market_price_view));
        // Row 8 is the second topic product, since topic products start at row 7.
        View pillow = row(8);
        assertEquals("优币兑换 旅行颈枕", text(pillow, R.id.product_grid_title_view));
        assertEquals("30U币", text(pillow, R.id.product_grid_price_view));

        // Tapping a product opens the detail screen with its id and a "from" value of "1".
        pillow.performClick();
        Intent detail = next();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2002L, detail.getLongExtra("id", -1));
        assertEquals("1", detail.getStringExtra("from"));

        // bottom bar: the U-bit tab is the current one; a logged-out member goes to log in
        activity.findViewById(R.id.bar_mall_view).performClick();
        // Each tab click is checked against the next started screen, so the order of clicks and
        // next() calls must match.
        assertEquals(HomePageActivity.class.getName(), next().getComponent().getClassName());
        activity.findViewById(R.id.bar_cart_view).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), next().getComponent().getClassName());
        // The member tab opens login because no one has logged in during this test.
        activity.findViewById(R.id.bar_member_view).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsTheNextTopicPageThenSaysNoMore() {
        // Scrolling far past the end reaches the last row and loads page 2 of topic 32. Its two
        // remaining products make 19 rows.
        recycler.scrollBy(0, 100000);
        TestBackend.waitUntil(() -> recycler.getAdapter().getItemCount() == 19);
        // page 2 of topic 32: 苏打饼干 (cash, JD price) and 话费充值 (cash)
        View last = row(18);
        assertEquals("话费充值 50元", text(last, R.id.product_grid_title_view));
        // The title shows at once but the price arrives later, so it is polled on a freshly bound
        // row.
        TestBackend.waitUntil(() -> "¥49.50".equals(text(row(18), R.id.product_grid_price_view)));

        // Topic 32 has 12 products and both pages are in, so the next scroll adds only the end
        // footer at row 19 instead of loading more.
        recycler.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, recycler.getAdapter().getItemCount());
        assertEquals("没有更多数据了", text(row(19), R.id.tv_content));
    }

    @Test
    public void failedSelectionRequestOrEmptyLayoutClosesTheLoadingDialog() {
        // the stand-in has no topic 999
        backend.server.setLayout("exchangemenu", "[{\"itemType\":2,\"fromId\":999,\"title\":\"优币精选\"}]");
        // A layout whose only topic is unknown to the server makes the selection request fail, and
        // the loading dialog must still close.
        Robolectric.buildActivity(UBitActivity.class, new Intent().putExtra(UBitActivity.U_BIT_NAME, "U币兑换")).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestBackend.waitUntil(() -> !loading.isShowing());

        // With an empty layout there is nothing to load, and the dialog must still close.
        backend.server.setLayout("exchangemenu", "[]");
        Robolectric.buildActivity(UBitActivity.class, new Intent().putExtra(UBitActivity.U_BIT_NAME, "U币兑换")).setup();
        // This is a new launch, so its latest dialog is a different one from the first.
        Dialog second = ShadowDialog.getLatestDialog();
        TestBackend.waitUntil(() -> !second.isShowing());
    }

    @Test
    public void emptyCategoryListIsSkipped() throws Exception {
        // The listener is private, so reflection reaches it to feed in a response the server would
        // not send.
        Field f = UBitActivity.class.getDeclaredField("mTopicCategoryListener");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") SofaRequest.SofaResponseListener<TopicCategoryEntity> listener =
                (SofaRequest.SofaResponseListener<TopicCategoryEntity>) f.get(activity);
        // An empty catalogue list must be ignored: the header keeps the labels from the first load
        // instead of clearing them or failing.
        listener.onResponse(ParserUtils.parseTopicCatalog("{\"statusCode\":0,\"catalogList\":[]}"));
        assertEquals("服饰", text(row(0), R.id.item_clothes));
    }

    /** A fresh holder for the row, bound by the screen's own adapter. */
    private View row(int position) {
        // Creating and binding a holder directly gives a bound item view for any position, even
        // one scrolled off screen.
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Takes the next started intent, so each call returns a later start than the one before.
     */
    private Intent next() {
        ShadowActivity shadow = shadowOf(activity);
        return shadow.getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
