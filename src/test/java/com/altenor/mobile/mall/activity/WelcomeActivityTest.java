/*
 * Drives WelcomeActivity under Robolectric, with the TestBackend rule answering the app's
 * requests, and checks what start-up leaves behind. The first test saves a cart row in SQLite and
 * waits until the request chain has set the province. It then advances the main looper by three
 * seconds so MainActivity is started, checks that the cart came back from the database, and runs
 * the service the splash started to read its broadcast. The second test shows that a token the
 * server no longer accepts is dropped during start-up. The third points the HTTP proxy port at a
 * closed socket so the requests fail.
 */
package com.altenor.mobile.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.service.MallService;

import dao.CartGoodsInfoEntity;
import dao.DBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

/**
 * The start-up job: splash, the request chain to MainActivity, the cart from SQLite, the update check; and the
 * splash's network error.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void startUpRunsChainLoadsCartAndOpensMainAfterThreeSeconds() {
        // a cart row saved by an earlier run (id = skuId, 2 pieces)
        DBHelper.getInstance().cartDao.insert(new CartGoodsInfoEntity(7L, 7L, "http://img.shop.example/product.png",
                "jd", "商品7", 2, 9.9, 5, 1, 0, true));
        // Emptying the in-memory map means the later wait for key 7 can only pass once initCart
        // has read the row back from SQLite.
        CartGoodsMap.getInstance().cartMap.clear();

        // setup() takes the activity through create, start and resume, so the version label is set
        // and the request chain has begun.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) welcome.findViewById(R.id.welcome_version)).getText().toString());

        // the last step of the chain (home info) sets the province; the splash still waits for 3 s in all
        TestBackend.waitUntil(() -> UserInfo.getInstance().getProvinceId() != -1);
        // The chain has already finished here, yet nothing has been started, which shows the
        // switch to MainActivity waits on the clock and not on the replies.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        // idleFor moves the paused main looper's clock forward three seconds and runs the delayed
        // start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        TestBackend.waitUntil(() -> CartGoodsMap.getInstance().cartMap.containsKey(7L));
        // getCounts sums quantities, and the only row holds 2 pieces, so the total is 2.
        assertEquals(2, CartGoodsMap.getInstance().getCounts());

        // the update check: MallService with its action asks the OTA server, which has nothing newer
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MallService.ACTION_START_SERVICE_APP, service.getAction());
        // Robolectric does not run a started service by itself, so it is built from the captured
        // intent and startCommand runs the update check.
        Robolectric.buildService(MallService.class, service).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The wait can only end if this list, fetched before the reply, picks up the broadcast
        // sent once the OTA answer arrives.
        TestBackend.waitUntil(() -> !sent.isEmpty());
        assertEquals(MallService.VALUE_NO_NEW, sent.get(0).getStringExtra(MallService.ACTION_APP_CHECK));
    }

    @Test
    public void storedTokenTheServerNoLongerKnowsLeavesTheUserLoggedOut() {
        backend.login("13800138099", "secret1");
        UserInfo user = UserInfo.getInstance();
        // Logging out on the server cancels the token there, while UserInfo still holds it and
        // reports the user as logged in.
        TestBackend.<HeadResponse>call(r -> BusinessRequest.getInstance().requestUserLogout(user.getPhone(), null, user.getToken(), r));
        assertTrue(user.isLogin());

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The province is set by the last step of the chain, and by then the stored token has been
        // checked against the server.
        TestBackend.waitUntil(() -> user.getProvinceId() != -1);
        assertFalse(user.isLogin());
    }

    @Test
    public void networkErrorShowsToastAndGoesOnToMain() throws Exception {
        // Port 0 asks the system for a free port, and once the try block closes the socket nothing
        // listens there, so connections through that proxy port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // The looper clock is not advanced, so the failed requests alone must lead to the toast,
        // the finish and the start of MainActivity.
        TestBackend.waitUntil(welcome::isFinishing);
        assertEquals(welcome.getString(R.string.network_no), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
