/*
 * Drives the change-phone screen against the test server, which is restarted before each test. The
 * happy path enters the password and new phone, requests a code, submits it, and expects a success
 * toast. It also expects the new mobile in the cached "mine" profile and a start of MainActivity
 * with "jump2mine". The other tests cover refusals. A missing code is caught before any request,
 * and a wrong password is reported when the code is requested. A wrong code, and a phone another
 * member already uses, are reported on submit. No screen is started after any refusal.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Mine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Change the account's phone: password and new phone get a code, the change reloads the
 * profile and returns to the mine tab; a wrong code or another member's phone is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SetModifyPhoneActivityTest extends AppTest {

    /** Each test starts from the seed, as the tests here write to the server. */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    @Test
    public void phoneChangesAndProfileIsReloaded() throws Exception {
        login();
        SetModifyPhoneActivity screen = Robolectric.buildActivity(SetModifyPhoneActivity.class).setup().get();
        // The current-phone label is filled only after the profile loads, so the test waits for
        // its prefix before comparing the full text.
        until(() -> text(screen, R.id.txt_current_phone).startsWith("当前账号"));
        assertEquals("当前账号 " + PHONE, text(screen, R.id.txt_current_phone));

        type(screen, R.id.edt_password, PASSWORD);
        type(screen, R.id.edt_target_phone, "13600000000");
        screen.findViewById(R.id.txt_get_code).performClick();
        // The get-code button switches to a countdown label starting with 重新获取( once the code
        // request succeeds.
        until(() -> text(screen, R.id.txt_get_code).startsWith("重新获取("));
        assertTrue(text(screen, R.id.txt_get_code).startsWith("重新获取("));

        // 8888 is the code the test server accepts; the next test shows 1234 being refused.
        type(screen, R.id.edt_checked_code, "8888");
        screen.findViewById(R.id.btn_submit).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号修改成功", ShadowToast.getTextOfLatestToast());
        // Reads the profile cached under "mine", which must already hold the new number when the
        // toast shows.
        assertEquals("13600000000", ((Mine) UIApplication.getInstance().getObjMap().get("mine")).getMobile());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jump2mine", next.getStringExtra("jump"));
    }

    @Test
    public void wrongPasswordOrMissingCodeIsRefused() throws Exception {
        login();
        SetModifyPhoneActivity screen = Robolectric.buildActivity(SetModifyPhoneActivity.class).setup().get();
        type(screen, R.id.edt_password, "wrong1");
        type(screen, R.id.edt_target_phone, "13600000000");
        screen.findViewById(R.id.btn_submit).performClick();
        // Checked without waiting, so the empty-code refusal happens inside the click, before any
        // request.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.txt_get_code).performClick();
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The button keeps its original label, so no countdown started after the refused request.
        assertEquals("获取验证码", text(screen, R.id.txt_get_code));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void wrongCodeOrAnotherMembersPhoneIsRefused() throws Exception {
        login();
        SetModifyPhoneActivity screen = Robolectric.buildActivity(SetModifyPhoneActivity.class).setup().get();
        type(screen, R.id.edt_password, PASSWORD);
        // This number belongs to another seeded member; the post tests log in with it.
        type(screen, R.id.edt_target_phone, "13900000000");
        screen.findViewById(R.id.txt_get_code).performClick();
        until(() -> text(screen, R.id.txt_get_code).startsWith("重新获取("));
        // Each pair is a code and its expected toast. 1234 fails the code check. 8888 passes it
        // and then meets the already-registered phone.
        String[][] tries = {{"1234", "验证码错误"}, {"8888", "该手机号已注册"}};
        for (String[] code : tries) {
            type(screen, R.id.edt_checked_code, code[0]);
            // Cleared so the wait below sees this submit's toast and not the one from the previous
            // try.
            ShadowToast.reset();
            screen.findViewById(R.id.btn_submit).performClick();
            until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static String text(SetModifyPhoneActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(SetModifyPhoneActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
