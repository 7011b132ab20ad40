/*
 * Opens the product detail screen for a product id and a from value, then checks the fields it
 * fills, the bounds of the quantity stepper and adding to the cart. The cart is a singleton shared
 * by every test, so it is emptied before each one. The open helper waits until both the product
 * and the shop title are set, because the screen fills them after the backend replies.
 */
package com.altenor.mobile.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Product detail against the stand-in: what it shows, the quantity between minimum and limit, add to cart.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void emptyCart() {
        // Without this reset, items added by an earlier test would change the cart numbers
        // asserted here.
        CartGoodsMap.getInstance().initCart();
    }

    static ProductDetailActivity open(long id, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("id", id).putExtra("from", from);
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The wait covers both titles because the assertions that follow read both of them at
        // once.
        TestBackend.waitUntil(() -> text(a, R.id.product_detail_product_title).length() > 0
                && text(a, R.id.product_detail_shop_title).length() > 0);
        return a;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProductAddsToCartAndOpensCart() {
        // the member's U-bit rate (0.1) gives the U-bit return shown with the price
        backend.login("13800138041", "secret1");
        ProductDetailActivity a = open(1005, "1");

        assertEquals("快充数据线 1米", text(a, R.id.product_detail_product_title));
        assertEquals("商城自营", text(a, R.id.product_detail_shop_title));
        assertEquals("¥29.90", text(a, R.id.product_detail_product_price));
        // A price of 29.90 at the member's rate of 0.1 gives 2.99, which is shown as 3 U-bits.
        assertEquals("可获3U币", text(a, R.id.product_detail_price_hint));
        assertEquals("市场价：¥39.00", text(a, R.id.product_detail_product_market_price));
        assertEquals("销量：1200", text(a, R.id.product_detail_product_sales));
        // The description is loaded as HTML data with a base URL, not from an address, so the test
        // reads that data.
        String html = shadowOf((WebView) a.findViewById(R.id.product_detail_desc)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("快充数据线 1米"));

        // One increase from the starting quantity of 1 makes 2, and buy then adds those 2 to the
        // cart.
        a.findViewById(R.id.product_detail_increase).performClick();
        a.findViewById(R.id.product_detail_buy).performClick();

        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(a, R.id.product_detail_cart_number));
        // The cart map is keyed by the product id as a Long, hence 1005L.
        assertEquals(2, CartGoodsMap.getInstance().cartMap.get(1005L).getGoodsNumber());

        a.findViewById(R.id.product_detail_shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quantityStaysBetweenMinimumAndLimitAndCartRefusesMore() {
        // 1014 may be bought at most 5 times
        ProductDetailActivity a = open(1014, "3");

        // At the minimum of 1, reduce leaves the number unchanged and only shows a toast.
        a.findViewById(R.id.product_detail_reduce).performClick();
        assertEquals("已是最小购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(a, R.id.product_detail_number));
        // Five increases from 1 would reach 6, but the limit of 5 stops the fifth increase and
        // shows the toast checked below.
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.product_detail_increase).performClick();
        }
        assertEquals("已达到最大购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(a, R.id.product_detail_number));

        a.findViewById(R.id.product_detail_buy).performClick();
        // The first buy puts 5 units in the cart; the second would pass the limit of 5, so it is
        // refused and the cart count stays 5.
        a.findViewById(R.id.product_detail_buy).performClick();

        assertEquals("已达到最大购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals(5, CartGoodsMap.getInstance().getCounts());
    }
}
