package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.TestBackend.call;
import static com.altenor.mobile.mall.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.post.OrderDetail;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * PayActivity against the backend stand-in: balances and their pay types, Alipay and WeChat through the SDK
 * stand-ins, and the pay-result polling. The order (one 话费充值 49.50 + postage 10.00 = 59.50) is submitted
 * through the app's own request, as order confirm does.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Each test class logs in with its own phone number, so accounts given by one class are never
     * read by another.
     */
    private static final String PHONE = "13900000001";

    @Rule
    public TestBackend backend = new TestBackend();

    private ActivityController<PayActivity> controller;
    private PayActivity pay;
    private String orderId;

    /**
     * Tests that destroy the screen themselves are skipped here, so the controller is not driven
     * through destroy a second time.
     */
    @After
    public void closeScreen() {
        // stops any polling so that it cannot reach later tests
        if (!pay.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void balancesThatCoverTheOrderFinishItAndOpenPayDone() {
        // Recharge balance 100 and free balance 0: the one 49.50 line plus 10.00 postage gives
        // 59.50, which the recharge balance alone covers.
        open(order(100, 0, false));
        assertEquals("订单金额：¥59.50", text(R.id.activity_pay_total_sum_text_view));
        // With a free balance of 0 its row is hidden, so only the recharge box can be ticked.
        assertEquals(View.GONE, view(R.id.free_balance_lay).getVisibility());
        assertEquals("充值余额（可用¥100.00）", text(R.id.pay_way_recharge_balance_text_hint));
        // The finish button stays hidden until the ticked balances cover the whole sum.
        assertEquals(View.GONE, view(R.id.finish_pay_button).getVisibility());

        tap(R.id.pay_way_recharge_balance_select_button);
        // The deduction is capped at the order sum (59.50), not the available 100.00.
        assertEquals("抵扣¥59.50", text(R.id.pay_way_recharge_balance_text_view));
        assertEquals("订单还需支付金额：¥0.00", text(R.id.activity_leave_pay_sum_text_view));
        assertEquals(View.GONE, view(R.id.pay_select_lay).getVisibility());

        tap(R.id.finish_pay_button);
        // Covered by balances, the order is finished without an online payment, and the done page
        // gets this order's id.
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayDoneActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getStringExtra(PayDoneActivity.WEB_URL).endsWith("orderId=" + orderId));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    /** Every combination of ticked boxes: 5 free only, 6 both, 4 recharge only, -1 none (balances 10 + 20). */
    @Test
    public void tickedBoxesGiveThePayTypeAndTheSumLeft() {
        // Recharge balance 20 and free balance 10, so no combination reaches 59.50.
        open(order(20, 10, false));
        int free = R.id.pay_way_free_balance_select_button, recharge = R.id.pay_way_recharge_balance_select_button;
        // Ticked after each tap: free; both; recharge; both; free; none. That gives 59.50 - 10 =
        // 49.50, then - 30 = 29.50, then - 20 = 39.50, and so on back to 59.50.
        int[] taps = {free, recharge, free, free, recharge, free};
        String[] left = {"49.50", "29.50", "39.50", "29.50", "49.50", "59.50"};
        for (int i = 0; i < taps.length; i++) {
            tap(taps[i]);
            assertEquals("tap " + i, "订单还需支付金额：¥" + left[i], text(R.id.activity_leave_pay_sum_text_view));
            // the balances don't cover the order: it is still to be paid online
            assertEquals(View.GONE, view(R.id.finish_pay_button).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.pay_select_lay).getVisibility());
        }
        // After the last untick the free deduction must fall back to zero, not keep its earlier
        // value.
        assertEquals("抵扣¥0.00", text(R.id.pay_way_free_balance_text_view));
    }

    /** From the order list the balances are already applied (type 6): the boxes show them ticked and act so. */
    @Test
    public void balancesAppliedBeforeOpeningShowTickedAndUntickOnTap() {
        // Type 6 with balances 100 and 10: free takes 10.00 and recharge the remaining 49.50,
        // leaving 0.00.
        open(order(100, 10, true));
        assertEquals("抵扣¥10.00", text(R.id.pay_way_free_balance_text_view));
        assertEquals("订单还需支付金额：¥0.00", text(R.id.activity_leave_pay_sum_text_view));

        tap(R.id.pay_way_free_balance_select_button);
        // Unticking free moves its share onto recharge, which then covers all 59.50.
        assertEquals("抵扣¥0.00", text(R.id.pay_way_free_balance_text_view));
        assertEquals("抵扣¥59.50", text(R.id.pay_way_recharge_balance_text_view));

        tap(R.id.finish_pay_button);
        assertEquals(PayDoneActivity.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alipayUnpaidShowsTheFailureAndPaidStartsPolling() {
        // Balances of 0 for a new account.
        open(order(0, 0, false));
        // a new account has no balances: nothing to tick, nothing paid without paying online
        assertEquals(View.GONE, view(R.id.free_balance_lay).getVisibility());
        assertEquals(View.GONE, view(R.id.recharge_balance_lay).getVisibility());
        assertEquals(View.GONE, view(R.id.finish_pay_button).getVisibility());

        tap(R.id.pay_way_by_ali);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The order string handed to the Alipay SDK carries this order's id and the sum as a plain
        // double: 59.50 formats as "59.5".
        assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + orderId + "\""));
        assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"59.5\""));
        assertFalse(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // Gives a wrongly started poll time to reach the server; zero callbacks means an unpaid
        // result starts no polling.
        idle(300);
        assertEquals(0, backend.server.payCallbacks());

        // The next Alipay result reports success; one callback then shows that polling has
        // started.
        PayTask.setNextPaid();
        tap(R.id.pay_way_by_ali);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        waitUntil(() -> backend.server.payCallbacks() == 1);
    }

    @Test
    public void weChatHandsThePrepayIdToWeChatAndStartsPolling() {
        open(order(0, 0, false));
        tap(R.id.pay_way_by_weChat);
        PayReq req = WXAPIFactory.getLastPayReq();
        // The prepay id comes from the test backend; "Sign=WXPay" is the fixed package value the
        // WeChat SDK expects for app payments.
        assertTrue(req.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", req.packageValue);
        // WeChat's own result is not awaited here: the first callback comes as soon as the prepay
        // id is handed over.
        waitUntil(() -> backend.server.payCallbacks() == 1);
    }

    /** Leaving while the prepay id is on its way: the reply is dropped, no polling on the closed screen. */
    @Test
    public void leavingBeforeThePrepayIdArrivesStartsNothing() {
        open(order(0, 0, false));
        // This is a plain click, not tap(), because tap() would idle until the reply had been
        // handled.
        view(R.id.pay_way_by_weChat).performClick();
        // closed before the main looper could hand the reply over
        controller.destroy();
        // Lets the late reply reach the destroyed screen; it must not start a poll.
        idle(1000);
        assertEquals(0, backend.server.payCallbacks());
    }

    /** The stand-in answers "still waiting" (3): the screen asks every 5 s, says nothing and stops when closed. */
    @Test
    public void pollingWaitsQuietlyEveryFiveSecondsUntilTheScreenCloses() {
        open(order(0, 0, false));
        tap(R.id.pay_way_by_weChat);
        long start = System.nanoTime();
        // The first callback comes at once and the second one interval later. The check of more
        // than 4 s leaves slack below the 5 s interval.
        waitUntil(() -> backend.server.payCallbacks() == 2);
        assertTrue(System.nanoTime() - start > 4_000_000_000L);
        idle(300);
        // Status 3 means still waiting, so neither a toast nor finishing is expected.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(pay.isFinishing());

        view(R.id.pay_back_button).performClick();
        assertTrue(pay.isFinishing());
        controller.pause().stop().destroy();
        // Longer than one 5 s interval: a poll still running after destroy would raise the count
        // to 3.
        idle(5500);
        assertEquals(2, backend.server.payCallbacks());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** A logged-in account with the balances, and its order of 59.50; fromList: pay type 6 first, as the order list does. */
    private OrderEntity order(double balance, double bindBalance, boolean fromList) {
        backend.login(PHONE, "secret1");
        backend.server.giveAccount(PHONE, balance, bindBalance, 0);
        OrderDetail line = new OrderDetail();
        line.setId(1030);
        line.setSkuId(1030);
        line.setCount(1);
        line.setPrice(49.5);
        BusinessRequest br = BusinessRequest.getInstance();
        // The first argument is passed as -1 and the fifth as null.
        OrderEntity order = call(r -> br.requestOrderSubmit(-1, Collections.singletonList(line), PHONE, null, r));
        orderId = order.getOrderId();
        // When fromList is set, the order returned by the pay type change is the one the screen
        // opens with.
        if (fromList) {
            order = call(r -> br.requestPayTypeChange(orderId, 6, r));
        }
        // This checks the reply actually used, whether it came from submit or from the pay type
        // change.
        assertEquals(0, order.getStatusCode());
        return order;
    }

    private void open(OrderEntity order) {
        Intent intent = new Intent().putExtra("order", order).putExtra("position", 2);
        // setup() runs create, start and resume, so the screen has loaded before any assertion.
        controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        pay = controller.get();
    }

    /** Clicks and waits until the wait dialog the click opened is closed again. */
    private void tap(int id) {
        view(id).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Idles the main looper for the given real time, so that replies and posted messages are handled. */
    private static void idle(long millis) {
        // Milliseconds to nanoseconds: 300 becomes 300_000_000.
        long end = System.nanoTime() + millis * 1_000_000L;
        waitUntil(() -> System.nanoTime() > end);
    }

    private View view(int id) {
        return pay.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
