/*
 * Drives the personal centre screen against the test backend's server. Most tests log in and seed
 * an account through openLoggedIn, which waits until the U-bit, recharge balance and VIP level
 * fields are filled, so the assertions on shown numbers hold. Clicks go through click, which idles
 * the main looper so that whatever the click posted has run before the next check; later replies
 * still need waitUntil. One test starts logged out to show that the screen sends the user to login
 * and loads the account after a restart.
 */
package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.activity.address.AddressManageActivity;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.altenor.mobile.mall.service.MallService;
import com.altenor.mobile.mall.view.CustomDialog;
import com.altenor.mobile.mall.view.RechargeUBitDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Personal centre against the stand-in: the account, my orders/addresses, U-bit recharge, update check, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    private static final String PHONE = "13700137000";

    @Rule
    public TestBackend backend = new TestBackend();

    private static String text(PersonalActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(android.view.View v) {
        // Idling the main looper after the click runs what the click posted, such as a toast, a
        // dialog or an activity start, before the caller asserts.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen logged in, with the given account, and waits until the account is shown. */
    private PersonalActivity openLoggedIn(double balance, double bindBalance, int ubits) {
        backend.login(PHONE, "secret1");
        backend.server.giveAccount(PHONE, balance, bindBalance, ubits);
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The wait covers all three fields, not one, because callers assert on each of them right
        // after this returns.
        waitUntil(() -> !text(personal, R.id.uBit).isEmpty() && !text(personal, R.id.recharge_balance).isEmpty()
                && !text(personal, R.id.vip_level).isEmpty());
        return personal;
    }

    @Test
    public void showsAccountAndOpensOrdersAndAddresses() {
        PersonalActivity personal = openLoggedIn(100.5, 20, 12360);
        // The expected expiry is December 31 of the next calendar year, derived from the current
        // clock so the assertion stays valid whenever it runs.
        String expiry = (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-12-31";

        assertEquals("普通会员", text(personal, R.id.vip_level));
        assertEquals("20.00", text(personal, R.id.given_balance));
        // The recharge field shows balance plus bind balance, 100.5 + 20 = 120.50, while
        // given_balance shows the bind balance of 20 alone.
        assertEquals("120.50", text(personal, R.id.recharge_balance));
        // The account holds 12360 U-bits and the screen shows 124; the recharge test's 500 showing
        // as 5 fits the same scale of one hundredth.
        assertEquals("124U币", text(personal, R.id.uBit));
        assertEquals("124U币将于" + expiry + "到期", text(personal, R.id.uBit_date_view));
        assertEquals("冻结U币：0", text(personal, R.id.uBit_frozen_view));
        assertEquals("会员有效期至：" + expiry, text(personal, R.id.vip_level_date_view));

        click(personal.findViewById(R.id.my_orders_layout));
        assertEquals(OrderListActivity.class.getName(),
                shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        click(personal.findViewById(R.id.my_addresses_layout));
        assertEquals(AddressManageActivity.class.getName(),
                shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargeUBitRefusesUnknownCodeAndCreditsAddedOne() {
        PersonalActivity personal = openLoggedIn(0, 0, 0);
        click(personal.findViewById(R.id.ubit_recharge_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RechargeUBitDialog);
        EditText code = dialog.findViewById(R.id.dialog_number_edit_view);

        // With the code field still empty, the toast is already there once the looper idles, so no
        // waitUntil is needed.
        click(dialog.findViewById(R.id.dialog_recharge_button));
        assertEquals("请输入充值码", ShadowToast.getTextOfLatestToast());

        code.setText("NOPE-1");
        click(dialog.findViewById(R.id.dialog_recharge_button));
        // An unknown code is answered asynchronously, and after the refusal the dialog stays open
        // so another code can be entered.
        waitUntil(() -> "充值码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        // The code is registered only now, bound to this phone and worth 500, which the screen
        // then shows as 5U币.
        backend.server.addRechargeCode("GIFT-500", PHONE, 500);
        code.setText("GIFT-500");
        click(dialog.findViewById(R.id.dialog_recharge_button));
        waitUntil(() -> "5U币".equals(text(personal, R.id.uBit)));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // A successful recharge closes the dialog, after the shown U-bits have been refreshed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateCheckAfterLoggingInHereShowsLatestVersion() {
        // No login happens before the build, so the screen starts the login screen instead of
        // showing an account.
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class).setup();
        PersonalActivity personal = controller.get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        backend.login(PHONE, "secret1");
        // After logging in, the test cycles the lifecycle through restart and resume, and the wait
        // below shows that the account is loaded on the way back.
        controller.pause().stop().restart().resume();
        waitUntil(() -> !text(personal, R.id.uBit).isEmpty());

        click(personal.findViewById(R.id.help_opinion_layout));
        // The click only asks for MallService with the update action; Robolectric does not run
        // started services, so the test builds the service and starts it itself.
        Intent check = shadowOf(personal).getNextStartedService();
        assertEquals(MallService.ACTION_START_SERVICE_UPDATE, check.getAction());
        Robolectric.buildService(MallService.class, check).create().startCommand(0, 1);
        // The update result arrives asynchronously and is shown in a CustomDialog, whose title is
        // checked below.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前已是最新版本", ((TextView) dialog.findViewById(R.id.dialog_title_text_view)).getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void logOutEndsSessionAndOpensLogin() {
        PersonalActivity personal = openLoggedIn(0, 0, 0);
        // The token is kept before logging out so it can be used against the server afterwards.
        String token = UserInfo.getInstance().getToken();
        click(personal.findViewById(R.id.login_out_layout));
        // Log out first asks for confirmation, and the sure button of that dialog carries it out.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_button));
        waitUntil(() -> !UserInfo.getInstance().isLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(personal).getNextStartedActivity().getComponent().getClassName());

        // the stand-in no longer knows the token
        MemberInfoEntity ended = TestBackend.call(r -> BusinessRequest.getInstance().requestUserLogin(null, null, token, r));
        // A non-zero status code means logging in with the old token failed, so the server no
        // longer accepts it.
        assertNotEquals(0, ended.getStatusCode());
    }
}
