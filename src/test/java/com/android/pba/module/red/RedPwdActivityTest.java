/*
 * Drives the payment-password screens under Robolectric against the server that the inherited
 * startServer brings up. Each test logs in, builds a screen from an Intent, types two six-digit
 * entries with type, clicks the confirm button through passwordScreen and reads the latest toast.
 * The screens covered are the select screen, RedPwdActivity for setting or changing the password,
 * and RedPwdChangedActivity for the SMS-code reset. ShadowToast holds one global latest toast, so
 * it is reset before each click and awaitToast then waits for the toast that click produced.
 */
package com.android.pba.module.red;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.BalanceEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet's payment password is switched on, set, changed and recovered by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RedPwdActivityTest extends AppTest {

    /** Types the digits into the six boxes of the password row, one box after the other. */
    private static void type(Activity activity, String digits) {
        // Each call starts again at the first box. Every setText goes to whichever view holds
        // focus, so the digits reach the following boxes only if the screen moves focus after each
        // digit.
        activity.findViewById(R.id.pwd1).requestFocus();
        // The cast and setText run on the focused view, so a null or non-EditText focus would
        // throw; the tests always pass six digits.
        for (char digit : digits.toCharArray()) {
            ((EditText) activity.getWindow().getDecorView().findFocus()).setText(String.valueOf(digit));
        }
    }

    /** Each test starts from the seed, as the tests here write to the server. */
    @Before
    public void freshServer() throws Exception {
        // Stopping before starting reloads the seed, so a password changed or reset by one test
        // does not carry into the next.
        stopServer();
        startServer();
    }

    /** The toast that shows after the last ShadowToast.reset(). */
    private static String awaitToast() throws InterruptedException {
        // Returns at once with an older toast unless ShadowToast.reset was called before the
        // action being awaited.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The toast is reset after typing and before the click, so the toast waited for and returned
     * comes from the click alone. The activity is returned so callers can check its result intent
     * and whether it is finishing.
     */
    private static RedPwdActivity passwordScreen(Intent intent, String first, String second) throws Exception {
        RedPwdActivity activity = Robolectric.buildActivity(RedPwdActivity.class, intent).setup().get();
        type(activity, first);
        type(activity, second);
        ShadowToast.reset();
        activity.findViewById(R.id.pwd_btn).performClick();
        awaitToast();
        return activity;
    }

    /**
     * Both flags get the same value, so 1 means a password exists and the switch is on, and 0
     * means neither.
     */
    private static Intent selectScreenIntent(int hasSetPwd) {
        BalanceEntity balance = new BalanceEntity();
        balance.setHas_set_pwd(hasSetPwd);
        balance.setPwd_switch(hasSetPwd);
        return new Intent(RuntimeEnvironment.getApplication(), RedPwdSelectActivity.class)
                .putExtra("Intent_BalanceEntity", balance);
    }

    @Test
    public void passwordIsChangedAndTheOldOneNoLongerHolds() throws Exception {
        login();
        RedPwdSelectActivity select = Robolectric.buildActivity(RedPwdSelectActivity.class, selectScreenIntent(1)).setup().get();
        // With a password set, the label offers to change it and the switch shows as ticked.
        assertEquals("修改交易密码", ((TextView) select.findViewById(R.id.set_get_msg)).getText().toString());
        assertTrue(((CheckBox) select.findViewById(R.id.set_cb_isreceive)).isChecked());
        select.findViewById(R.id.set_get_msg).performClick();
        Intent change = shadowOf(select).getNextStartedActivity();
        assertEquals(RedPwdActivity.class.getName(), change.getComponent().getClassName());

        // The old PASSWORD followed by the new one succeeds: the result carries Pwd_Result_Intent
        // 1 and the screen finishes.
        RedPwdActivity changed = passwordScreen(change, PASSWORD, "654321");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(changed).getResultIntent().getIntExtra("Pwd_Result_Intent", 0));
        assertTrue(changed.isFinishing());

        // A second screen built from the same Intent sends the old PASSWORD again. The server now
        // holds 654321, so it refuses, asks for the original password and stays open.
        RedPwdActivity refused = passwordScreen(change, PASSWORD, "111111");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入6位原始密码", ((TextView) refused.findViewById(R.id.pwd_text)).getText().toString());
        assertFalse(refused.isFinishing());
    }

    @Test
    public void afterAWrongOldPasswordOnlyTheNewEntriesAreSent() throws Exception {
        login();
        // Pwd_IsSet_Data true opens the change mode directly, with no select screen in between.
        Intent change = new Intent(RuntimeEnvironment.getApplication(), RedPwdActivity.class)
                .putExtra("Pwd_IsSet_Data", true);
        RedPwdActivity refused = passwordScreen(change, "111111", "222222");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // The correct password typed after the refusal must still not go through; the expected
        // toast is the prompt for a password, and the screen stays open.
        type(refused, PASSWORD);
        ShadowToast.reset();
        refused.findViewById(R.id.pwd_btn).performClick();
        assertEquals("请输入密码", awaitToast());
        assertFalse(refused.isFinishing());
    }

    @Test
    public void switchingOnWithoutPasswordAsksForOneTypedTwiceAlike() throws Exception {
        login();
        RedPwdSelectActivity select = Robolectric.buildActivity(RedPwdSelectActivity.class, selectScreenIntent(0)).setup().get();
        assertEquals("设置交易密码", ((TextView) select.findViewById(R.id.set_get_msg)).getText().toString());
        ((CheckBox) select.findViewById(R.id.set_cb_isreceive)).setChecked(true);
        until(() -> shadowOf(select).peekNextStartedActivity() != null);
        Intent setUp = shadowOf(select).getNextStartedActivity();
        assertEquals(RedPwdActivity.class.getName(), setUp.getComponent().getClassName());
        // The default here is true, so a missing extra would fail the check as well as a true one.
        assertFalse(setUp.getBooleanExtra("Pwd_IsSet_Data", true));

        // Two different entries give the mismatch toast and keep the screen open.
        RedPwdActivity mismatch = passwordScreen(setUp, "111111", "222222");
        assertEquals("两次密码输入不正确!", ShadowToast.getTextOfLatestToast());
        assertFalse(mismatch.isFinishing());

        // A fresh screen from the same Intent, with the same six digits typed twice, sets the
        // password and finishes.
        RedPwdActivity set = passwordScreen(setUp, "222222", "222222");
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        login();
        RedPwdChangedActivity find = Robolectric.buildActivity(RedPwdChangedActivity.class).setup().get();
        ShadowToast.reset();
        // Requesting the SMS code shows the sent toast.
        find.findViewById(R.id.get_again).performClick();
        assertEquals("短信已发送，请注意查收", awaitToast());

        ((EditText) find.findViewById(R.id.code_input)).setText("1234");
        ShadowToast.reset();
        find.findViewById(R.id.pwd_btn).performClick();
        assertEquals("验证码错误", awaitToast());

        ((EditText) find.findViewById(R.id.code_input)).setText("8888");
        find.findViewById(R.id.pwd_btn).performClick();
        until(() -> shadowOf(find).peekNextStartedActivity() != null);
        Intent reset = shadowOf(find).getNextStartedActivity();
        assertEquals("8888", reset.getStringExtra("Pwd_Changed_Code"));

        // The reset screen takes the new password twice, and its result sets Pwd_Find_Success.
        RedPwdActivity done = passwordScreen(reset, "000000", "000000");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(done).getResultIntent().getBooleanExtra("Pwd_Find_Success", false));
    }
}
