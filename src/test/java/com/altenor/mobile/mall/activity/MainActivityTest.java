/*
 * Checks MainActivity under Robolectric with the TestBackend rule. The tests cover the two card
 * images loaded from the server and the screens their clicks start, and the login button giving
 * way to a U-bit balance once a login result comes back. They also cover the back key's two-press
 * exit, where a temporary SecurityManager catches System.exit so the JVM keeps running.
 */
package com.altenor.mobile.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/**
 * The main screen: the two cards from layout "phonelayout" and where they lead, login or U-bit balance, and
 * Back twice to quit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void cardsLoadFromLayoutAndOpenMallAndUbitScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView mall = main.findViewById(R.id.main_mall_image);
        ImageView ubit = main.findViewById(R.id.main_ubit_image);
        // both card images come from the stand-in and are shown with rounded corners
        TestBackend.waitUntil(() -> mall.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable
                && ubit.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        mall.performClick();
        assertEquals(HomePageActivity.class.getName(), next(main).getComponent().getClassName());

        // the U-bit card of the seed layout has item type 7
        ubit.performClick();
        Intent intent = next(main);
        assertEquals(UBitActivity.class.getName(), intent.getComponent().getClassName());
        // The U-bit screen receives the card's title as uBitName.
        assertEquals("优币兑换", intent.getStringExtra("uBitName"));
    }

    @Test
    public void loginButtonWhenLoggedOutThenUbitBalanceAfterLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = main.findViewById(R.id.main_login_button);
        TextView balance = main.findViewById(R.id.main_ubit_text_view);
        // Logged out, only the login button is visible.
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, balance.getVisibility());

        login.performClick();
        // Login is started for a result, so the screen is told when it finishes.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forResult.intent.getComponent().getClassName());

        // The user is logged in at the backend before the OK result is delivered, so the refresh
        // that follows finds an account given 12300, which is shown as 123.
        backend.login("13900000001", "pass1234");
        backend.server.giveAccount("13900000001", 0, 0, 12300);
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        TestBackend.waitUntil(() -> "我的U币：123".equals(balance.getText().toString()));
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertEquals(View.GONE, login.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same ACTION_DOWN event serves for all three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
        // Advancing the clock 2 s puts the next press outside the window, so it only shows the
        // toast again and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());

        // the second press within 2 s finishes and ends the process: System.exit is caught here
        int[] status = {-1};
        // checkPermission is left empty so installing and later removing this manager are not
        // refused; only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit and leaves the exit code in status for the assertion
                // below.
                throw new SecurityException("exit");
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException expected) {
            // System.exit(0) was called
        } finally {
            // Removing the manager in finally means no later code has its exit refused.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        assertEquals(0, status[0]);
        // Lets any work the screen posted for the next 2 s run before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
