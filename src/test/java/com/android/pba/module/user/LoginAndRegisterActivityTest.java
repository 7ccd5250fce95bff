/*
 * Tests the login and register screen end to end against the test server. The cart tab sends a
 * guest to login, and a successful login returns to the main screen with the mine-info action. A
 * login gated from elsewhere simply finishes. Bad passwords and malformed phones are refused, and
 * a phone registers only with the code sent to it, and only once. The social logins fail without
 * their apps. logIn switches to the login tab and fills its fields. submit taps a button and waits
 * until the screen finishes or a new toast appears. loggedIn checks the stored "sso" value, so
 * state is read only after submit returns.
 */
package com.android.pba.module.user;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.module.red.RedActivity;
import com.android.pba.util.AppUtils;
import com.android.pba.util.TouristLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, phone + password login (the login gate for guests) and WeChat login (which
 * needs the WeChat app) on the login and register screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterActivityTest extends AppTest {

    @Test
    public void guestOnCartTabIsSentToLoginAndLogsIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // raido_group4 is the tab whose tap is gated; no login() ran, so the tap must start the
        // login screen.
        main.findViewById(R.id.raido_group4).performClick();
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), gate.getComponent().getClassName());

        // The gate intent builds the login screen, so whatever extras the gate set decide where a
        // successful login leads.
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class, gate).setup().get();
        logIn(login, PHONE, PASSWORD);
        assertTrue(loggedIn());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // From the cart gate, success starts MainActivity with the "intent.action.mineinfo" action
        // and closes the login screen.
        assertEquals("intent.action.mineinfo", next.getAction());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginFromSubScreenReturnsToIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // requireLogin returns false for a guest and starts the gate itself. This gate has no
        // cart-tab origin, so after login the screen only finishes and starts nothing.
        assertFalse(TouristLoginManager.requireLogin(main));
        Intent gate = shadowOf(main).getNextStartedActivity();
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class, gate).setup().get();
        logIn(login, PHONE, PASSWORD);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        // One screen is reused for both refusals. submit counts toasts before each tap, so the
        // second wait is not ended by the first refusal's toast.
        logIn(login, PHONE, "wrong1");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());

        logIn(login, "12345", PASSWORD);
        // The phone-format refusal uses ToastUtils' own layout, so its text is read through
        // customToast and not getTextOfLatestToast.
        assertEquals("请输入正确的手机号", customToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerOpensTheMainScreen() throws Exception {
        // Tag 1 opens the screen on its register tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAndRegisterActivity.class).putExtra("tag", 1);
        LoginAndRegisterActivity screen = Robolectric.buildActivity(LoginAndRegisterActivity.class, intent).setup().get();
        type(screen, R.id.register_name_edit, "13700000001");
        Button getCode = (Button) screen.findViewById(R.id.get_again);
        getCode.performClick();
        // The wait ends when the button label ends in ")", that is, once its countdown label has
        // replaced the plain label after the code was requested.
        until(() -> getCode.getText().toString().endsWith(")"));
        // the code was sent: a second tap within 60 s is refused
        screen.findViewById(R.id.get_again).performClick();
        assertEquals("60秒内只能发送一次短信,请稍候..", ShadowToast.getTextOfLatestToast());

        // only the code sent to that phone registers it
        type(screen, R.id.code_input, "1234");
        type(screen, R.id.register_pwd_edit, "abc123");
        submit(screen, R.id.register_btn);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.code_input, "8888");
        submit(screen, R.id.register_btn);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the new member logs in with that password; a second registration of the phone is refused
        LoginAndRegisterActivity again = Robolectric.buildActivity(LoginAndRegisterActivity.class, intent).setup().get();
        type(again, R.id.register_name_edit, "13700000001");
        type(again, R.id.code_input, "8888");
        type(again, R.id.register_pwd_edit, "abc123");
        submit(again, R.id.register_btn);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        // After the duplicate registration is refused, the same screen still logs in with the new
        // password.
        logIn(again, "13700000001", "abc123");
        assertTrue(loggedIn());
        // the new member's wallet (link 991) shows her empty balance
        AppUtils.startLinkActivity(again, "991", 1, "", "");
        RedActivity wallet = Robolectric.buildActivity(RedActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // The balance comes in asynchronously, so the test waits for a "0.00" text in the wallet
        // list before asserting it.
        until(() -> texts(wallet.findViewById(R.id.red_lv)).contains("0.00"));
        assertTrue(texts(wallet.findViewById(R.id.red_lv)).contains("0.00"));
    }

    @Test
    public void weChatLoginNeedsTheWeChatApp() throws Exception {
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        // No WeChat app is installed under Robolectric, so the tap only toasts. The QQ tap fails
        // after a short settle, and neither tap starts an activity.
        login.findViewById(R.id.login_weixin).performClick();
        assertEquals("未检测到微信APP，请确定你安装了微信", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_qq).performClick();
        settle(500);
        assertEquals("QQ授权遇到错误，稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static void logIn(LoginAndRegisterActivity screen, String phone, String password) throws Exception {
        // tab_btn_1 selects the login tab, and the settle lets the tab switch finish before its
        // fields are typed into.
        screen.findViewById(R.id.tab_btn_1).performClick();
        settle(100);
        type(screen, R.id.login_name_edit, phone);
        type(screen, R.id.login_pwd_edit, password);
        submit(screen, R.id.login_btn);
    }

    /** Taps the button and waits until the screen closes or says something. */
    private static void submit(LoginAndRegisterActivity screen, int button) throws Exception {
        // The count is taken before the click, so a toast left by an earlier step does not end the
        // wait at once.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        // A finishing screen also ends the wait, because a successful login or registration closes
        // the screen instead of toasting.
        until(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    private static void type(LoginAndRegisterActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static boolean loggedIn() {
        // A non-empty "sso" preference counts as logged in, and TextUtils.isEmpty treats a missing
        // value (null) as empty too.
        return !TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"));
    }

    /** The text of the latest toast that ToastUtils.showToast built on its own layout. */
    static String customToast() {
        // Requires the latest toast to carry a view with a toast_name TextView. For a toast
        // without that view, findViewById returns null and the cast text lookup throws.
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.toast_name)).getText().toString();
    }
}
