/*
 * Exercises OrderConfirmActivity under Robolectric against the TestBackend server. Tests fill the
 * CartGoodsMap singleton through ShoppingCartActivityTest.add and save addresses through
 * BusinessRequest. They then open the screen with freight and discount extras and wait until
 * either the address block or the add-address prompt shows. Address changes are fed back as
 * activity results through the shadow activity. A submit is judged by the PayActivity intent, the
 * order entity it carries, what remains in the cart and the server's order list.
 */
package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.activity.address.AddressAddActivity;
import com.altenor.mobile.mall.activity.address.AddressManageActivity;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.data.DeliveryAddress;
import com.altenor.mobile.mall.request.data.OrderInfo;
import com.altenor.mobile.mall.request.data.entity.DeliveryAddressListEntity;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.data.post.OrderDetail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Order confirm from the cart: the address shown, picked or added, submit, refused lines, then PayActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * The cart is a singleton shared by every test, so it is reset before each one; otherwise
     * lines from an earlier test would count in the totals.
     */
    @Before
    public void emptyCart() {
        CartGoodsMap.getInstance().initCart();
    }

    /** Saves an address in Shenzhen Nanshan for the logged-in user and returns it as the stand-in lists it. */
    public static DeliveryAddress addAddress(String receiver) {
        DeliveryAddress a = new DeliveryAddress();
        a.setReceiver(receiver);
        a.setPhone("13900000000");
        a.setProvinceId(19);
        a.setProvinceName("广东省");
        a.setCityId(1607);
        a.setCityName("深圳市");
        a.setAreaId(40152);
        a.setAreaName("南山区");
        a.setAddress("科技园1号");
        // The id is read from entry 0 of the save reply's list, where the new address is taken to
        // be.
        int id = TestBackend.<DeliveryAddressListEntity>call(r -> BusinessRequest.getInstance()
                .requestAddressSet(a, 1, r)).getDeliveryAddressList().get(0).getAddressId();
        // A second request fetches the full list and returns the matching entry, so callers get
        // the address exactly as the server lists it; if the saved id is missing, the
        // AssertionError below is thrown.
        for (DeliveryAddress d : TestBackend.<DeliveryAddressListEntity>call(r -> BusinessRequest
                .getInstance().requestDeliveryAddressList(r)).getDeliveryAddressList()) {
            if (d.getAddressId() == id) {
                return d;
            }
        }
        throw new AssertionError("address not listed");
    }

    /**
     * Freight 10.0 and no discount, so the paid sum is the selected goods plus 10, for example
     * 29.90 + 10 = 39.90.
     */
    private static OrderConfirmActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra("freight", 10.0).putExtra("discounts", 0.0));
    }

    private static OrderConfirmActivity open(Intent intent) {
        OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
        // Loading ends with one of the two address views visible: the address item when an address
        // exists, the add-address prompt when none does.
        TestBackend.waitUntil(() -> a.findViewById(R.id.order_confirm_address_item).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.order_confirm_add_address).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps submit and waits for PayActivity; returns the order it was given. */
    private static OrderEntity submitToPay(OrderConfirmActivity a) {
        a.findViewById(R.id.order_confirm_pay_button).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // right after the wait.
        TestBackend.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The confirm screen finishes itself once it hands the order to PayActivity.
        assertTrue(a.isFinishing());
        return (OrderEntity) pay.getSerializableExtra("order");
    }

    @Test
    public void submitsSelectedLinesToPickedAddressThenPays() {
        backend.login("13800138011", "secret1");
        // Two addresses are saved and the first saved, 张三, is shown first; 1006 is deselected so
        // only 1005 is ordered.
        addAddress("张三");
        DeliveryAddress other = addAddress("李四");
        ShoppingCartActivityTest.add(1005, "快充数据线 1米", 29.9, "1", 99, 1);
        ShoppingCartActivityTest.add(1006, "无线充电板", 89, "3", 99, 1);
        CartGoodsMap.getInstance().selectProduct(1006, false);
        OrderConfirmActivity a = open();

        assertEquals("收货人：张三", text(a, R.id.order_confirm_address_contacts));
        assertEquals("收货地址：广东省深圳市南山区科技园1号", text(a, R.id.order_confirm_address_detail));
        // Only the selected line counts: 1 item, 29.90 + 10.00.
        assertEquals("共1件商品", text(a, R.id.order_confirm_goods_number_text_view));
        assertEquals("实付款：¥39.90", text(a, R.id.order_confirm_pay_sum_text_view));

        a.findViewById(R.id.order_confirm_address_item).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity(); // the same start, from the plain list
        assertEquals(AddressManageActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("OrderConfirmActivity", pick.intent.getStringExtra("sourceActivityTag"));
        // The picked address comes back in the deliveryAddress extra and replaces the one shown.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("deliveryAddress", other));
        assertEquals("收货人：李四", text(a, R.id.order_confirm_address_contacts));

        OrderEntity order = submitToPay(a);
        assertEquals(39.9, order.getTotalAmount(), 0.001);
        // Only the deselected 1006 line stays in the cart after the submit.
        assertEquals("[1006]", CartGoodsMap.getInstance().cartMap.keySet().toString());
        // The first entry of the server's order list is this order, with 李四 at the start of its
        // buyer address.
        PageEntity<OrderInfo> list = call(r -> BusinessRequest.getInstance().requestOrderList(1, 1, r));
        assertEquals(order.getOrderId(), list.getPageData().get(0).getOrderId());
        assertTrue(list.getPageData().get(0).getBuyerAddress().startsWith("李四"));
    }

    @Test
    public void withoutAddressAsksForOneThenTakesTheAddedOne() {
        backend.login("13800138012", "secret1");
        ShoppingCartActivityTest.add(1005, "快充数据线 1米", 29.9, "1", 99, 1);
        OrderConfirmActivity a = open();

        // With no address, submit only shows a toast and starts nothing.
        a.findViewById(R.id.order_confirm_pay_button).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.order_confirm_add_address).performClick();
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity(); // the same start, from the plain list
        assertEquals(AddressAddActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(110, add.intent.getIntExtra("operationCode", -1));
        // addAddress runs before the result is delivered, so the returned entry carries a server
        // id.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK,
                new Intent().putExtra("deliveryAddress", addAddress("王五")));
        assertEquals("收货人：王五", text(a, R.id.order_confirm_address_contacts));

        submitToPay(a);
    }

    @Test
    public void failedAddressListLeavesNoAddressToSubmitTo() {
        // logged out: the stand-in refuses the address list
        ShoppingCartActivityTest.add(1005, "快充数据线 1米", 29.9, "1", 99, 1);
        OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class).setup().get();
        // Waiting for the login toast replaces open(), since here loading ends in a toast rather
        // than an address view.
        TestBackend.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.order_confirm_pay_button).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingOneItemAtOnceLeavesTheCartSelectionAlone() {
        backend.login("13800138015", "secret1");
        addAddress("张三");
        ShoppingCartActivityTest.add(1006, "无线充电板", 89, "3", 99, 1);
        // A single OrderDetail passed with mode MONEY_TO_BUY is ordered directly, without the
        // freight extras.
        OrderDetail line = new OrderDetail();
        line.setId(1005);
        line.setSkuId(1005);
        line.setCount(1);
        line.setPrice(29.9);
        OrderConfirmActivity a = open(new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra("mode", OrderConfirmActivity.MONEY_TO_BUY).putExtra("orderDetail", line));
        submitToPay(a);
        // The cart's 1006 line is neither ordered nor removed.
        assertEquals("[1006]", CartGoodsMap.getInstance().cartMap.keySet().toString());
    }

    @Test
    public void soldOutLineIsRefusedWithItsMessage() {
        backend.login("13800138014", "secret1");
        addAddress("张三");
        // the stand-in has no stock of product 1026
        ShoppingCartActivityTest.add(1026, "纯棉T恤 黑色 M", 79, "1", 99, 1);
        OrderConfirmActivity a = open();
        a.findViewById(R.id.order_confirm_pay_button).performClick();
        // The stock refusal shows the goods_no_stock text and, unlike the refused line in the next
        // test, keeps the line count at 1.
        TestBackend.waitUntil(() -> a.getString(R.string.goods_no_stock).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("共1件商品", text(a, R.id.order_confirm_goods_number_text_view));
    }

    @Test
    public void refusedLineIsDroppedWithItsMessage() {
        backend.login("13800138013", "secret1");
        addAddress("张三");
        ShoppingCartActivityTest.add(1005, "快充数据线 1米", 29.9, "1", 99, 2);
        // the stand-in sells no product 999999
        ShoppingCartActivityTest.add(999999, "下架商品", 5, "1", 99, 1);
        OrderConfirmActivity a = open();
        // 2 of 1005 plus 1 of 999999 make 3 items.
        assertEquals("共3件商品", text(a, R.id.order_confirm_goods_number_text_view));

        a.findViewById(R.id.order_confirm_pay_button).performClick();
        // The server rejects the order over 999999; the screen drops that line, leaving 2 items in
        // one list row.
        TestBackend.waitUntil(() -> "订单中没有商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("共2件商品", text(a, R.id.order_confirm_goods_number_text_view));
        assertEquals(1, a.<android.widget.ListView>findViewById(R.id.order_confirm_goods_list_view).getCount());

        // The next submit goes through at 2 × 29.90 + 10 = 69.80.
        assertEquals(59.8 + 10, submitToPay(a).getTotalAmount(), 0.001);
    }
}
