/*
 * Drives the login, registration, password reset and agreement screens under Robolectric, with the
 * TestBackend rule's server answering the app's requests. Tests open a screen with open, fill
 * fields with type and press buttons with click. click idles the main looper so posted UI work
 * runs. Replies handled from Volley's threads are awaited with waitUntil. SMS codes are read back
 * from the server once the screen has asked for one. Outcomes are checked through toasts, field
 * errors, the activity's result code and UserInfo.
 */
package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.item.RegisterRequest;
import com.altenor.mobile.mall.request.item.ResetPasswordRequest;
import com.altenor.mobile.mall.request.item.UserLoginRequest;
import com.altenor.mobile.mall.request.item.UserLogoutRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Log in, register, reset password and the agreement page, driven through the screens against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reused by every test; the rule starts a new server for each test, so an account registered
     * in one test is not seen by the next.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public TestBackend backend = new TestBackend();

    private static <T extends Activity> T open(Class<T> screen) {
        // setup drives create, start and resume, so views exist and listeners are attached before
        // fields are typed.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling straight after the click runs what the click posted to the main thread, such as
        // field errors, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests an SMS code on the screen and types the code the stand-in sent. */
    private void typeSmsCode(Activity a, String phone) {
        type(a, R.id.phone, phone);
        click(a, R.id.captcha_button);
        // The first wait sees the code issued at the server. The second waits for the countdown
        // that disables the button, so the screen has handled the reply before the code is typed.
        waitUntil(() -> backend.server.lastSmsCode(phone) != null);
        waitUntil(() -> !a.findViewById(R.id.captcha_button).isEnabled());
        type(a, R.id.captcha, backend.server.lastSmsCode(phone));
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // Creates and logs in the account through the app's own requests, then clears only the
        // login flag so the screen starts logged out while the account exists.
        backend.login(PHONE, "secret1");
        UserInfo.getInstance().setLogin(false);
        LoginActivity login = open(LoginActivity.class);

        type(login, R.id.phone, PHONE);
        type(login, R.id.password, "wrong99");
        click(login, R.id.login_button);
        // A wrong password shows the server's message as a toast and leaves the screen open.
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.password, "secret1");
        click(login, R.id.login_button);
        waitUntil(login::isFinishing);
        // Success finishes the screen with RESULT_OK and stores the member, so UserInfo reports it
        // logged in with this phone.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals(PHONE, UserInfo.getInstance().getPhone());

        // the password travels in the request body, never in the address
        for (SofaRequest<?> r : new SofaRequest<?>[]{new UserLoginRequest(PHONE, "secret1", null, null),
                new RegisterRequest(PHONE, "secret1", "1234", null), new ResetPasswordRequest(PHONE, "secret1", "1234", null),
                new UserLogoutRequest(PHONE, "secret1", "t", null)}) {
            // Each request type that carries a password is only built, not sent. Its URL must not
            // contain the password, and its form-encoded body must.
            assertFalse(r.getUrl().contains("secret1"));
            assertTrue(new String(r.getBody()).contains("password=secret1"));
        }
    }

    @Test
    public void loginOpensRegisterAndResetAndPassesTheirResultOn() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_forget_password_view);
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // A cancelled reset leaves the login screen open. A successful registration finishes it
        // and passes RESULT_OK on to its own caller.
        shadowOf(login).receiveResult(reset, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());

        click(login, R.id.login_register_view);
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        shadowOf(login).receiveResult(register, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerWithSmsCodeLogsIn() {
        RegisterActivity register = open(RegisterActivity.class);
        typeSmsCode(register, PHONE);
        // The toast shown once the code request succeeds.
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        type(register, R.id.password, "secret1");
        type(register, R.id.repeatPassword, "secret1");
        // a wrong code: the server's message, and the screen stays
        String code = backend.server.lastSmsCode(PHONE);
        // Any code other than the issued one: 0000, or 1111 when the issued code happens to be
        // 0000.
        type(register, R.id.captcha, "0000".equals(code) ? "1111" : "0000");
        click(register, R.id.register_button);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        type(register, R.id.captcha, code);
        click(register, R.id.register_button);
        waitUntil(register::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals(PHONE, UserInfo.getInstance().getPhone());
    }

    @Test
    public void resetPasswordWithSmsCodeLogsIn() {
        backend.login(PHONE, "secret1");
        UserInfo.getInstance().setLogin(false);
        ForgetPasswordActivity reset = open(ForgetPasswordActivity.class);
        typeSmsCode(reset, PHONE);
        type(reset, R.id.password, "newpass");
        click(reset, R.id.reset_button);
        waitUntil(reset::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals(PHONE, UserInfo.getInstance().getPhone());
    }

    @Test
    public void emptyOrMalformedFieldShowsItsMessageAndSendsNothing() {
        RegisterActivity register = open(RegisterActivity.class);
        EditText phone = register.findViewById(R.id.phone);
        EditText captcha = register.findViewById(R.id.captcha);
        EditText password = register.findViewById(R.id.password);

        click(register, R.id.register_button);
        // Each click stops at the first field that fails and sets that field's error. 2380013800
        // is rejected both when asking for a code and when registering.
        assertEquals(register.getString(R.string.please_input_phone), String.valueOf(phone.getError()));
        type(register, R.id.phone, "2380013800");
        click(register, R.id.captcha_button);
        assertEquals(register.getString(R.string.phone_Invalid), String.valueOf(phone.getError()));
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.phone_Invalid), String.valueOf(phone.getError()));

        type(register, R.id.phone, PHONE);
        type(register, R.id.captcha, "123");
        click(register, R.id.register_button);
        // A three-digit code is rejected; the four-digit 1234 below gets past the code check to
        // the password.
        assertEquals(register.getString(R.string.captcha_Invalid), String.valueOf(captcha.getError()));

        type(register, R.id.captcha, "1234");
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.please_input_password), String.valueOf(password.getError()));
        type(register, R.id.password, "12345");
        click(register, R.id.register_button);
        // Five characters fail the password rule and six pass, which lets the repeat field's
        // mismatch (123456 against 123465) surface.
        assertEquals(register.getString(R.string.password_Invalid), String.valueOf(password.getError()));
        type(register, R.id.password, "123456");
        type(register, R.id.repeatPassword, "123465");
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.password_not_same),
                String.valueOf(((EditText) register.findViewById(R.id.repeatPassword)).getError()));

        // no wait dialog, so no request: neither an SMS code nor a registration
        assertNull(ShadowDialog.getLatestDialog());
        // Every attempt stopped at validation, so no wait dialog appeared and the server issued no
        // code for this phone.
        assertNull(backend.server.lastSmsCode(PHONE));
        assertFalse(register.isFinishing());
    }

    @Test
    public void smsCodeButtonCountsDownThirtySecondsAndPhoneEditStopsIt() {
        RegisterActivity register = open(RegisterActivity.class);
        Button button = register.findViewById(R.id.captcha_button);
        typeSmsCode(register, PHONE);
        // The label shows the seconds left: 30, or 29 if one tick already ran before the check.
        assertTrue(button.getText().toString().matches("29|30"));

        // 28 s more leaves 1 or 2 seconds with the button still disabled; 3 s after that the
        // 30-second count is over, and the button is enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().matches("1|2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());

        typeSmsCode(register, PHONE);
        // Changing the phone number stops a running countdown at once, and 5 s later the label is
        // still the original text rather than a number.
        type(register, R.id.phone, "13900139000");
        assertTrue(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void agreementLinkOpensWebPageWithUrlAndTitle() {
        RegisterActivity register = open(RegisterActivity.class);
        TextView link = register.findViewById(R.id.register_link);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span covers exactly the agreement title. Clicking it starts
        // WebActivity, whose intent supplies the title shown and the URL loaded.
        assertEquals("用户服务协议", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(link);

        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("用户服务协议", ((TextView) web.findViewById(R.id.web_title_text_view)).getText().toString());
        assertEquals("http://cdn.mall.example/html/user-agreement.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
