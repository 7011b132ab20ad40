/*
 * Drives the shopping cart screen over the CartGoodsMap singleton and its SQLite store, with store
 * postage rules coming from the TestBackend rule. open() launches the screen and waits until the
 * pay button is enabled before any check. The list mixes store header rows and product rows, so
 * after seed() the rows are: 0 the store "1" header, 1 its cable, 2 the store "3" header, 3 its
 * charger. totals() joins the sum and freight labels so each check covers both, and confirm()
 * accepts the delete dialog.
 */
package com.altenor.mobile.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.request.data.ProductInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import dao.DBHelper;

/**
 * The cart screen over CartGoodsMap/SQLite: stores with their postage rule, quantities, selection, delete, pay.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void emptyCart() {
        // The cart is a process-wide singleton; without this reset, products from an earlier test
        // would stay in the map.
        CartGoodsMap.getInstance().initCart();
    }

    /** Puts a product of the stand-in's seed into the cart as the detail screen does. */
    static void add(long id, String name, double price, String store, int limit, int count) {
        // The minimum purchase is fixed at 1 and the maximum at limit, which the quantity test
        // relies on. addProduct must report success, or the test fails here.
        ProductInfo info = new ProductInfo();
        info.setId(id);
        info.setName(name);
        info.setPrice(price);
        info.setFromPartner(store);
        info.setImagePath("http://img.shop.example/img/product.png");
        info.setMinLimit(1);
        info.setLimit(limit);
        assertTrue(CartGoodsMap.getInstance().addProduct(info, count));
    }

    /**
     * Two stores with one product each: the cable at 29.90 (limit 4) in store "1" and the charger
     * at 89.00 in store "3".
     */
    static void seed() {
        add(1005, "快充数据线 1米", 29.9, "1", 4, 1);
        add(1006, "无线充电板", 89, "3", 99, 1);
    }

    static ShoppingCartActivity open() {
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Polls until the pay button is enabled, taken as the sign that loading has finished, so
        // checks do not race the screen.
        TestBackend.waitUntil(() -> a.findViewById(R.id.shopping_cart_pay_button).isEnabled());
        return a;
    }

    /** The list row at position, laid out. */
    static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.shopping_cart_list_view);
        // Idling the main looper runs pending layout and notifications, so the children match the
        // latest adapter state. The child index is shifted by the first visible position because
        // ListView children cover only the visible rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void click(Activity a, int position, int id) {
        row(a, position).findViewById(id).performClick();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String totals(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.shopping_cart_total_sum_view) + " "
                + text(a.getWindow().getDecorView(), R.id.shopping_cart_freight_text_view);
    }

    @Test
    public void showsStoresAfterRestartAndPaysAfterLogin() {
        seed();
        // a restart: the cart comes back from the database
        DBHelper.init(RuntimeEnvironment.getApplication());
        CartGoodsMap.getInstance().initCart();
        ShoppingCartActivity a = open();

        assertEquals("购物车（2）", text(a.getWindow().getDecorView(), R.id.activity_shopping_cart_main_text_view));
        assertEquals("商城自营 满¥99.00包邮", text(row(a, 0), R.id.cart_top_bar_store_text_view) + " "
                + text(row(a, 0), R.id.cart_top_bar_discount_text_view));
        assertEquals("快充数据线 1米 ¥29.90 1", text(row(a, 1), R.id.cart_goods_title_view) + " "
                + text(row(a, 1), R.id.cart_goods_price_view) + " " + text(row(a, 1), R.id.cart_goods_number));
        assertEquals("好物小铺 满¥59.00包邮", text(row(a, 2), R.id.cart_top_bar_store_text_view) + " "
                + text(row(a, 2), R.id.cart_top_bar_discount_text_view));
        assertEquals("无线充电板", text(row(a, 3), R.id.cart_goods_title_view));
        // Store "1" charges postage because 29.90 is below its 99.00 threshold, while 89.00 clears
        // the 59.00 threshold of store "3". So the sum is 29.90 + 89.00 = 118.90 and freight is
        // 10.00.
        assertEquals("合计：¥118.90 运费：¥10.00", totals(a));

        // With no one logged in, paying starts the login screen for a result instead of the order
        // screen.
        a.findViewById(R.id.shopping_cart_pay_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // After a login on the backend, delivering RESULT_OK makes the cart go on to order
        // confirmation, passing the 10.00 freight as a double extra.
        backend.login("13800138001", "secret1");
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(10.0, order.getDoubleExtra("freight", -1), 0.001);
    }

    @Test
    public void storeTheServerDoesNotListAddsNoPostage() {
        add(1005, "快充数据线 1米", 29.9, "1", 4, 1);
        // the stand-in has no store 9
        add(5001, "外店商品", 10, "9", 99, 1);
        ShoppingCartActivity a = open();
        // Only store "1" adds postage, so the sum is 29.90 + 10.00 = 39.90 and freight stays
        // 10.00. The product from the unknown store still shows as row 3, under its own header.
        assertEquals("合计：¥39.90 运费：¥10.00", totals(a));
        assertEquals("外店商品", text(row(a, 3), R.id.cart_goods_title_view));
    }

    @Test
    public void quantityStaysWithinLimitsAndFreightFollowsFreePostage() {
        seed();
        ShoppingCartActivity a = open();

        // At quantity 1, reducing is refused with the minimum toast. Four increases go to 2, 3 and
        // 4, and the fourth is refused at the limit of 4.
        click(a, 1, R.id.cart_goods_reduce);
        assertEquals("已是最小购买数量", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            click(a, 1, R.id.cart_goods_increase);
        }
        assertEquals("已达到最大购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(row(a, 1), R.id.cart_goods_number));
        // 4 x 29.90 reaches the store's free postage of 99
        assertEquals("合计：¥208.60 运费：¥0.00", totals(a));
        // The new quantity is written back to the map entry, not only to the row's label. The
        // total is 119.60 + 89.00 = 208.60.
        assertEquals(4, CartGoodsMap.getInstance().cartMap.get(1005L).getGoodsNumber());
    }

    @Test
    public void selectsByItemStoreAndAll() {
        seed();
        ShoppingCartActivity a = open();
        CheckBox all = a.findViewById(R.id.shopping_cart_all_choose_button);

        // Unticking the cable leaves only the charger, at 89.00 with no freight, and the
        // select-all box clears because not every item is selected.
        click(a, 1, R.id.cart_goods_select_button);
        // a store with nothing selected adds no postage
        assertEquals("合计：¥89.00 运费：¥0.00", totals(a));
        assertFalse(all.isChecked());

        // Row 2 is the header of store "3". Unticking it also unticks its item on row 3, which
        // leaves nothing selected, so the total is zero and pay is disabled.
        click(a, 2, R.id.cart_top_bar_choose_button);
        assertEquals("合计：¥0.00 运费：¥0.00", totals(a));
        assertFalse(a.findViewById(R.id.shopping_cart_pay_button).isEnabled());
        assertFalse(((CheckBox) row(a, 3).findViewById(R.id.cart_goods_select_button)).isChecked());

        // Select-all ticks every item and store header again, restoring 118.90 and 10.00 and the
        // map's all-selected flag.
        all.performClick();
        assertEquals("合计：¥118.90 运费：¥10.00", totals(a));
        assertTrue(CartGoodsMap.getInstance().isAllSelected());
        assertTrue(((CheckBox) row(a, 0).findViewById(R.id.cart_top_bar_choose_button)).isChecked());
    }

    @Test
    public void editModeDeletesItemsAndStoresAfterConfirming() {
        seed();
        // A second product in store "1" gives that store two item rows, so once the cart loads,
        // row 2 is product 1012.
        add(1012, "黄油曲奇 罐装", 39.9, "1", 99, 1);
        ShoppingCartActivity a = open();
        a.findViewById(R.id.activity_shopping_cart_edit_button).performClick();

        // Deleting product 1012 moves the header of store "3" up to row 2. The second click then
        // deletes that whole store with the charger, leaving only 1005.
        click(a, 2, R.id.cart_goods_delete_button);
        confirm();
        click(a, 2, R.id.cart_top_bar_delete_button);
        confirm();

        assertEquals("[1005]", CartGoodsMap.getInstance().cartMap.keySet().toString());
        assertEquals("快充数据线 1米", text(row(a, 1), R.id.cart_goods_title_view));
        // Reloading from the database shows the deletions reached SQLite too, not only the map.
        DBHelper.init(RuntimeEnvironment.getApplication());
        CartGoodsMap.getInstance().initCart();
        assertEquals("[1005]", CartGoodsMap.getInstance().cartMap.keySet().toString());

        // Deleting the last product shows the empty-cart layout.
        click(a, 1, R.id.cart_goods_delete_button);
        confirm();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cart_no_goods_layout).getVisibility());
    }

    private static void confirm() {
        // Item and store deletes ask with the same dialog title. The looper is idled after the
        // positive click so the list refresh runs before the next row lookup.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该商品吗？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
