package com.altenor.mobile.mall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.activity.LoginActivity;
import com.altenor.mobile.mall.activity.OrderConfirmActivity;
import com.altenor.mobile.mall.activity.PayActivity;
import com.altenor.mobile.mall.activity.ProductDetailActivity;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * U-bit exchange from the detail of a U-bit product, against the backend stand-in. Amounts of U-bits are kept
 * in 1/100: 咖啡券 (2009) costs 2000 + ¥20 (no cash part, 15% fee ¥3 each, no address); 茶具套装 (2004) costs
 * 10000 + ¥129 (cash part ¥29, fee ¥15 each).
 */
@RunWith(RobolectricTestRunner.class)
public class UBitExchangeDialogTest {

    private static final String PHONE = "13900002222";

    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void exchangeSpendsTheUbitsAndOpensPayForTheFee() {
        backend.login(PHONE, "secret1");
        backend.server.giveAccount(PHONE, 0, 0, 4000);
        ProductDetailActivity detail = exchange(2009, 2);
        Dialog dialog = dialog();
        assertEquals("当前拥有U币：40", text(dialog, R.id.uBit_have_text_view));
        assertEquals("需消耗40U币", text(dialog, R.id.uBit_exchange_need_text_view));
        assertEquals("需支付¥6.00", text(dialog, R.id.uBit_exchange_pay_cost_view));
        assertEquals("（U币手续费15%¥6.00）", text(dialog, R.id.uBit_exchange_pay_cost_hint));

        dialog.findViewById(R.id.uBit_exchange_pay_button).performClick();
        assertFalse(dialog.isShowing());
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(OrderConfirmActivity.SCORE_TO_EXCHANGE, confirm.getIntExtra("mode", -1));
        assertFalse(confirm.getBooleanExtra("needAddress", true));

        OrderConfirmActivity order = Robolectric.buildActivity(OrderConfirmActivity.class, confirm).setup().get();
        assertEquals("实付款：¥6.00", ((TextView) order.findViewById(R.id.order_confirm_pay_sum_text_view)).getText().toString());
        order.findViewById(R.id.order_confirm_pay_button).performClick();
        TestBackend.waitUntil(order::isFinishing);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(6.0, ((OrderEntity) pay.getSerializableExtra("order")).getTotalAmount(), 0.001);
        assertEquals(0, ubitsLeft());
    }

    @Test
    public void loggedOutUserIsAskedToLogIn() {
        ProductDetailActivity detail = exchange(2004, 1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UBitExchangeDialog);
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void showsUbitsAndFeeForTheNumberAndRefusesWhenTheUbitsCoverOnlyOne() {
        backend.login(PHONE, "secret1");
        backend.server.giveAccount(PHONE, 0, 0, 10000);
        ProductDetailActivity detail = exchange(2004, 2);
        Dialog dialog = dialog();
        assertEquals("需消耗200U币", text(dialog, R.id.uBit_exchange_need_text_view));
        assertEquals("需支付¥88.00", text(dialog, R.id.uBit_exchange_pay_cost_view));
        assertEquals("（¥58.00+U币手续费15%¥30.00）", text(dialog, R.id.uBit_exchange_pay_cost_hint));
        assertEquals("U币不足，无法兑换", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.uBit_exchange_pay_button).performClick();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(10000, ubitsLeft());
    }

    /** Opens the detail of a U-bit product, raises the number to count and taps the exchange button. */
    private static ProductDetailActivity exchange(long id, int count) {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("id", id).putExtra("from", "1")).setup().get();
        Button buy = detail.findViewById(R.id.product_detail_buy);
        TestBackend.waitUntil(() -> "U币兑换".equals(buy.getText().toString()));
        for (int i = 1; i < count; i++) {
            detail.findViewById(R.id.product_detail_increase).performClick();
        }
        buy.performClick();
        return detail;
    }

    /** The exchange dialog, once the account's U-bits are in. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UBitExchangeDialog);
        TestBackend.waitUntil(() -> text(dialog, R.id.uBit_have_text_view).length() > 0);
        return dialog;
    }

    private static int ubitsLeft() {
        return TestBackend.<UbitAccountResponse>call(r -> BusinessRequest.getInstance().requestUbitAccount(r)).getUbitTotal();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
