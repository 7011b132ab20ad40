package com.altenor.mobile.mall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.InterfaceMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.android.volley.VolleyError;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.BackendServer;

/**
 * Test rule: the backend stand-in on a free port, reached through the JVM proxy setting as the app reaches its
 * servers; InterfaceMap is emptied afterwards. Helpers to wait for replies on the main looper, to send one request
 * and get its reply, and to log a user in.
 */
public class TestBackend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port. The real port is read back from server.port()
        // below.
        server = new BackendServer().start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        try {
            // The InterfaceMap singleton is reset by reflection, so URLs loaded in one test never
            // reach the next one.
            Field map = InterfaceMap.class.getDeclaredField("instance");
            map.setAccessible(true);
            map.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        server.stop();
        // The proxy settings are cleared so the next test's rule sets its own port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Idles the main looper (and lets Volley's threads work) until the condition holds; fails after ~10 s. */
    public static void waitUntil(BooleanSupplier done) {
        // 2000 rounds of at least 5 ms sleep give the limit of about 10 s.
        for (int i = 0; i < 2000; i++) {
            // Volley posts its replies to the main looper. Under Robolectric those replies run
            // only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so a reply delivered in this round counts.
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Registers a user at the stand-in with its issued SMS code and logs in through the app's own requests. */
    public void login(String phone, String password) {
        BusinessRequest br = BusinessRequest.getInstance();
        // The SMS code is requested first, so lastSmsCode(phone) has a value when registering.
        TestBackend.<HeadResponse>call(r -> br.requestSMSGeneralCode(phone, r));
        TestBackend.<MemberInfoEntity>call(r -> br.requestRegister(phone, password, server.lastSmsCode(phone), r));
        MemberInfoEntity member = call(r -> br.requestUserLogin(phone, password, null, r));
        // A refused login still arrives through onResponse, so call does not catch it. Only the
        // status code shows the failure.
        if (member.getStatusCode() != 0) {
            throw new AssertionError("login failed: " + member);
        }
        UserInfo.getInstance().setMemberInfo(member);
        UserInfo.getInstance().setLogin(true);
    }

    /** Sends one request through BusinessRequest, waits for its reply and returns it; an error reply fails. */
    public static <T> T call(Consumer<SofaRequest.SofaResponseListener<T>> send) {
        // A one-slot array lets the anonymous listener store the reply. The listener runs on the
        // main thread during idle, which is the same thread that waits.
        final Object[] got = new Object[1];
        send.accept(new SofaRequest.SofaResponseListener<T>() {
            @Override
            public void onResponse(T response) {
                got[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                got[0] = error;
            }
        });
        // A listener handed null looks like no reply at all, so such a request ends in the
        // timeout.
        waitUntil(() -> got[0] != null);
        if (got[0] instanceof VolleyError) {
            throw new AssertionError("request failed", (VolleyError) got[0]);
        }
        // The cast is unchecked. A wrong T only shows up as a ClassCastException where the caller
        // uses the value.
        @SuppressWarnings("unchecked") T reply = (T) got[0];
        return reply;
    }
}
