/*
 * Opens the pay-result screen with a result page address. It checks that the web view loads that
 * address and that the member's U-bit total is fetched from the test backend and shown. It also
 * checks where the two buttons lead: home, which finishes this screen, or the U-bit product list,
 * which is then built itself to check what it lists.
 */
package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * PayDoneActivity against the backend stand-in: the pay-result page, the U-bit total and where its buttons lead.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDoneActivityTest {

    private static final String PHONE = "13900000002";
    /**
     * The web view must load this address unchanged, because the test compares it exactly against
     * the last loaded URL.
     */
    private static final String URL = "http://m.shop.example/pay/done.html?orderId=SO1";

    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void showsThePageAndTheUBitTotalAndLeadsHomeOrToUBitProducts() {
        backend.login(PHONE, "secret1");
        // The account is given 12345 U-bits, and the screen is expected to show 123 for them.
        backend.server.giveAccount(PHONE, 0, 0, 12345);
        PayDoneActivity done = Robolectric.buildActivity(PayDoneActivity.class,
                new Intent().putExtra(PayDoneActivity.WEB_URL, URL)).setup().get();
        assertEquals(URL, shadowOf((WebView) done.findViewById(R.id.pay_done_web_view)).getLastLoadedUrl());
        TextView ubits = done.findViewById(R.id.pay_done_ubit_text_view);
        // The total is filled in after the backend replies, so the text stays empty until then.
        waitUntil(() -> ubits.getText().length() > 0);
        assertEquals("您当前的U币：123", ubits.getText().toString());

        done.findViewById(R.id.pay_done_button).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());

        done.findViewById(R.id.pay_done_use_ubit_button).performClick();
        Intent exchange = shadowOf(done).getNextStartedActivity();
        assertEquals(UBitProductsActivity.class.getName(), exchange.getComponent().getClassName());
        // no topic chosen: all U-bit products
        GridView grid = Robolectric.buildActivity(UBitProductsActivity.class, exchange).setup().get()
                .findViewById(R.id.products_grid_view);
        // The grid fills asynchronously, and reaching exactly 10 cells means the first page has
        // been bound before the first cell is read.
        waitUntil(() -> grid.getCount() == 10);
        assertEquals("优币兑换 保温杯", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.product_grid_title_view)).getText().toString());
    }
}
