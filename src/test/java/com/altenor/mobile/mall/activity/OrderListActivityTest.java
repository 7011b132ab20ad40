/*
 * Exercises OrderListActivity under Robolectric against the TestBackend server. setUp logs one
 * phone in and saves an address, order places real orders through BusinessRequest to that address,
 * and backend.server can mark an order paid. Helpers idle the main looper before reading the
 * ListView and map adapter positions to child views. pullUp reaches the PullToRefreshView footer
 * listener by reflection to ask for the next page. The assertions rely on rows running newest
 * first and pages holding ten orders. They also check paying, cancelling and deleting, through
 * confirm dialogs and activity results.
 */
package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.TestBackend.call;
import static com.altenor.mobile.mall.activity.OrderConfirmActivityTest.addAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.data.OrderInfo;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.data.post.OrderDetail;
import com.altenor.mobile.mall.view.PullToRefreshView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The order list against the stand-in: both tabs, pages, goods per order, pay, cancel and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private static final String PHONE = "13800138031";

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Id of the address saved in setUp, used as the delivery address of every order this class
     * places.
     */
    private int addressId;

    @Before
    public void setUp() {
        backend.login(PHONE, "secret1");
        addressId = addAddress("张三").getAddressId();
    }

    /** Orders count of one product through the app's own submit request; returns the order id. */
    private String order(long sku, int count, boolean ubit) {
        OrderDetail line = new OrderDetail();
        line.setId(sku);
        line.setSkuId(sku);
        line.setCount(count);
        BusinessRequest br = BusinessRequest.getInstance();
        // call blocks until the reply arrives; U-bit orders go through their own submit request.
        OrderEntity o = call(r -> {
            if (ubit) {
                br.requestUbitOrderSubmit(addressId, Collections.singletonList(line), PHONE, null, r);
            } else {
                br.requestOrderSubmit(addressId, Collections.singletonList(line), PHONE, null, r);
            }
        });
        // A status code other than 0 fails the test before the order id is used.
        assertEquals(0, o.getStatusCode());
        return o.getOrderId();
    }

    private static OrderListActivity open() {
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // Loading is over once the progress view is hidden, which means rows are shown, or once it
        // carries text such as the empty-list message.
        TestBackend.waitUntil(() -> !a.findViewById(R.id.order_progress_view).isShown() || progress(a).length() > 0);
        return a;
    }

    private static String progress(Activity a) {
        return ((TextView) a.findViewById(R.id.order_progress_view)).getText().toString();
    }

    private static ListView list(Activity a) {
        // Idling first runs pending main-thread work, so the count and children reflect the
        // replies already delivered.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.order_list_list_view);
    }

    private static View row(Activity a, int position) {
        // getChildAt takes an index among the laid-out children, so the adapter position is
        // shifted by the first visible position.
        return list(a).getChildAt(position - list(a).getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void pullUp(PullToRefreshView view) throws ReflectiveOperationException {
        // Calling the stored listener directly asks for the next page as a pull up would, without
        // simulating the touch gesture.
        Field f = PullToRefreshView.class.getDeclaredField("mOnFooterRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshView.OnFooterRefreshListener) f.get(view)).onFooterRefresh(view);
    }

    @Test
    public void listsOrdersWithGoodsAndPaysOne() {
        // Three orders, the third one (1006) marked paid; rows run newest first, so that order is
        // row 0 and the unpaid 1012 order is row 1.
        order(1005, 2, false);
        String unpaid = order(1012, 1, false);
        backend.server.setOrderPaid(order(1006, 1, false));
        OrderListActivity a = open();

        assertEquals(3, list(a).getCount());
        // A paid order shows a disabled pay button and no delete button.
        assertEquals("已付款", text(row(a, 0), R.id.order_item_pay_button));
        assertFalse(row(a, 0).findViewById(R.id.order_item_pay_button).isEnabled());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.order_item_delete_button).getVisibility());
        assertEquals("实付款：¥49.90 去支付 取消订单", text(row(a, 1), R.id.order_item_real_pay_sum_view) + " "
                + text(row(a, 1), R.id.order_item_pay_button) + " " + text(row(a, 1), R.id.order_item_cancel_order_button));
        ListView goods = row(a, 1).findViewById(R.id.order_item_list_view);
        // Each order's goods come in their own request, so the nested list is polled until its one
        // row appears.
        TestBackend.waitUntil(() -> goods.getChildCount() == 1);
        assertEquals("黄油曲奇 罐装 ¥39.90 x1", text(goods.getChildAt(0), R.id.order_item_goods_title) + " "
                + text(goods.getChildAt(0), R.id.order_item_goods_unit_price) + " "
                + text(goods.getChildAt(0), R.id.order_item_goods_count));

        row(a, 1).findViewById(R.id.order_item_pay_button).performClick();
        // PayActivity is started for a result only after a request, hence the wait on peek before
        // taking the intent.
        TestBackend.waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(unpaid, ((OrderEntity) pay.intent.getSerializableExtra("order")).getOrderId());
        // Returning the row's position with status 1 makes that row show paid at once, with no
        // wait.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK,
                new Intent().putExtra("position", pay.intent.getIntExtra("position", -1)).putExtra("status", 1));

        assertEquals("已付款", text(row(a, 1), R.id.order_item_pay_button));
    }

    @Test
    public void eachTabShowsItsOwnOrdersOrNone() {
        order(1005, 1, false);
        OrderListActivity a = open();
        assertEquals(1, list(a).getCount());

        // The U-bit tab has no orders yet; an extra idle after the wait lets the list hide before
        // it is checked.
        a.findViewById(R.id.order_uBit_text_view).performClick();
        TestBackend.waitUntil(() -> progress(a).equals("暂无订单"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无订单", progress(a));
        assertFalse(list(a).isShown());

        // Money is given to the account before the U-bit order of 2006 is placed.
        backend.server.giveAccount(PHONE, 0, 0, 5000);
        order(2006, 1, true);
        // Back on the mall tab, its single order is shown without any wait.
        a.findViewById(R.id.order_mall_text_view).performClick();
        assertTrue(list(a).isShown());
        assertEquals(1, list(a).getCount());
        a.findViewById(R.id.order_uBit_text_view).performClick();
        TestBackend.waitUntil(() -> list(a).isShown());
        // The U-bit order shows 29 U-bits used and ¥4.35 paid on top.
        assertEquals("U币：29 另付：¥4.35", text(row(a, 0), R.id.order_item_use_uScore_view) + " "
                + text(row(a, 0), R.id.order_item_real_pay_sum_view));
    }

    @Test
    public void pagesTenOrdersAtATime() throws ReflectiveOperationException {
        // 11 orders fill one page of 10 plus one order on the next page.
        for (int i = 0; i < 11; i++) {
            order(1005, 1, false);
        }
        OrderListActivity a = open();
        assertEquals(10, list(a).getCount());

        PullToRefreshView pull = a.findViewById(R.id.order_list_pull_refresh_view);
        pullUp(pull);
        TestBackend.waitUntil(() -> list(a).getCount() == 11);
        // A pull when nothing is left puts the no-more-data text in the footer, the last child of
        // the pull view.
        pullUp(pull);
        View footer = pull.getChildAt(pull.getChildCount() - 1);
        assertEquals("没有更多数据了", text(footer, R.id.pull_refresh_text));
    }

    @Test
    public void paidRowReboundToAnUnpaidOrderNotYetLoadedShowsItsOwn() {
        // Ten orders: the newest, paid, is row 0 and the oldest, unpaid, is position 9, both on
        // the first page.
        for (int i = 0; i < 9; i++) {
            order(1005, 1, false);
        }
        backend.server.setOrderPaid(order(1005, 1, false));
        OrderListActivity a = open();
        View first = row(a, 0);
        ListView goods = first.findViewById(R.id.order_item_list_view);
        // Row 0's goods are awaited so the view holds loaded goods before it is reused.
        TestBackend.waitUntil(() -> goods.getAdapter().getCount() == 1);
        assertFalse(first.findViewById(R.id.order_item_pay_button).isEnabled());
        ListView orders = list(a);
        // Passing first as convertView rebinds that same view to position 9, whose goods have not
        // been fetched; the pay button must turn enabled and the goods list empty, not keep row
        // 0's state.
        orders.getAdapter().getView(9, first, orders);
        assertTrue(first.findViewById(R.id.order_item_pay_button).isEnabled());
        assertEquals(0, goods.getAdapter().getCount());
    }

    @Test
    public void deleteAnsweredAfterSwitchingTabLeavesItsOwnTab() {
        order(1005, 1, false);
        order(1006, 1, false);
        OrderListActivity a = open();
        // The delete is confirmed and the tab switched before the reply arrives.
        row(a, 0).findViewById(R.id.order_item_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_button).performClick();
        a.findViewById(R.id.order_uBit_text_view).performClick();
        TestBackend.waitUntil(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));

        // The mall tab then holds only the other order, so the late reply removed the order from
        // the mall list and not from the U-bit tab shown when it came.
        a.findViewById(R.id.order_mall_text_view).performClick();
        assertEquals(1, list(a).getCount());
    }

    @Test
    public void cancelsAndDeletesAfterConfirming() {
        order(1005, 1, false);
        String kept = order(1006, 1, false);
        OrderListActivity a = open();

        // Row 1 is the older 1005 order; cancelling relabels its button and hides pay.
        row(a, 1).findViewById(R.id.order_item_cancel_order_button).performClick();
        TestBackend.waitUntil(() -> text(row(a, 1), R.id.order_item_cancel_order_button).equals("已取消"));
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.order_item_pay_button).getVisibility());

        row(a, 1).findViewById(R.id.order_item_delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该订单吗？", text(confirm.getWindow().getDecorView(), R.id.dialog_message_text_view));
        confirm.findViewById(R.id.dialog_sure_button).performClick();
        // The row disappears only after the delete reply, so the count is polled before the toast
        // is checked.
        TestBackend.waitUntil(() -> list(a).getCount() == 1);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());

        // The server's order list now starts with the kept 1006 order.
        PageEntity<OrderInfo> left = call(r -> BusinessRequest.getInstance().requestOrderList(1, 1, r));
        assertEquals(1, left.getPageData().size());
        assertEquals(kept, left.getPageData().get(0).getOrderId());
    }
}
