/*
 * Robolectric tests of ModifyPasswordActivity. submit opens a new screen, fills in both fields,
 * presses submit and waits for a new toast, and that toast carries the outcome of the local checks
 * and of the server reply alike. The tests cover a change followed by the old password being
 * refused, the rules for a new password, and the show/hide toggle.
 */
package com.android.pba.activity;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Change the password; afterwards the old one is no longer the current password.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest extends AppTest {

    @Test
    public void passwordChangesOnceAndOldOneIsRefusedAfter() throws Exception {
        login();
        // PASSWORD is the password the member logs in with.
        ModifyPasswordActivity screen = submit(PASSWORD, "654321");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // The same old password is now wrong, because the first submit changed it to 654321.
        screen = submit(PASSWORD, "777777");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void newPasswordRules() throws Exception {
        login();
        ModifyPasswordActivity screen = submit(PASSWORD, "密码abc123");
        assertEquals("密码不能为中文", ShadowToast.getTextOfLatestToast());
        // After the refusal the field holds "abc123": the Chinese characters were taken out of
        // what was typed.
        assertEquals("abc123", ((EditText) screen.findViewById(R.id.modifypassword_tv_newpassword)).getText().toString());

        screen = submit(PASSWORD, "12345");
        // Five characters is one below the six-character minimum, so the screen stays open.
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void newPasswordIsShownAndHiddenAgain() {
        // No login is needed here, because toggling never contacts the server.
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        TextView toggle = screen.findViewById(R.id.modifypassword_btn_show);
        EditText next = screen.findViewById(R.id.modifypassword_tv_newpassword);
        toggle.performClick();
        assertEquals("隐藏", toggle.getText().toString());
        // The toggle switches the input type between visible and masked password, and the button's
        // label follows it.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, next.getInputType());
        toggle.performClick();
        assertEquals("显示", toggle.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, next.getInputType());
    }

    private static ModifyPasswordActivity submit(String current, String next) throws Exception {
        // A new screen for every submit keeps earlier input and state out of the next attempt.
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.modifypassword_tv_currentpassword)).setText(current);
        ((EditText) screen.findViewById(R.id.modifypassword_tv_newpassword)).setText(next);
        // Toasts are not reset, so the count taken before the click makes the wait end only on a
        // toast this click raised.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.modifypassword_btn_submit).performClick();
        until(() -> ShadowToast.shownToastCount() > toasts);
        return screen;
    }
}
