/*
 * Tests the phone step and the code step of account activation and password reset. The first test
 * starts on the register tab, follows the activate link, and enters the test phone. It waits for
 * the next started activity and builds RegisterActivity from it. The code step keeps the password
 * layout hidden until the server accepts the code; after that, the phone layout hides instead. The
 * second test covers a number the server does not know and a number too short to send.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.user.LoginAndRegisterActivity;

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
 * Activate a store-bought account or reset a password: the register tab's activate link
 * opens the phone step, whose SMS code is checked on the next screen before the password step.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPwdActivityTest extends AppTest {

    @Test
    public void activateLinkSendsCodeAndCheckedCodeOpensPasswordStep() throws Exception {
        // The tag extra 1 opens the register tab, which holds the activate link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAndRegisterActivity.class).putExtra("tag", 1);
        LoginAndRegisterActivity register = Robolectric.buildActivity(LoginAndRegisterActivity.class, intent).setup().get();
        register.findViewById(R.id.register_activate_text).performClick();
        Intent activate = shadowOf(register).getNextStartedActivity();
        assertEquals(SearchPwdActivity.class.getName(), activate.getComponent().getClassName());

        SearchPwdActivity search = Robolectric.buildActivity(SearchPwdActivity.class, activate).setup().get();
        ((EditText) search.findViewById(R.id.name_input)).setText(PHONE);
        search.findViewById(R.id.check).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity just below
        // can still take it.
        until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The phone travels in the TEL extra, and the next screen shows it unchanged in tel.
        assertEquals(PHONE, next.getStringExtra(RegisterActivity.TEL));

        RegisterActivity verify = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals(PHONE, ((TextView) verify.findViewById(R.id.tel)).getText().toString());
        assertEquals(View.GONE, verify.findViewById(R.id.pwd_layout).getVisibility());
        // isShown also checks the parents, so a field inside the GONE pwd_layout counts as hidden.
        assertFalse("the code step shows no password field", verify.findViewById(R.id.pwd_input).isShown());
        ((EditText) verify.findViewById(R.id.name_input)).setText("8888");
        verify.findViewById(R.id.register).performClick();
        // pwd_layout turning VISIBLE signals that the server accepted 8888. tel_layout goes GONE
        // at the same step.
        until(() -> verify.findViewById(R.id.pwd_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.pwd_layout).getVisibility());
        assertEquals(View.GONE, verify.findViewById(R.id.tel_layout).getVisibility());
        // Both views are checked, so the step has swapped fields rather than just adding the
        // password field.
        assertTrue("the password step shows its field, not the code's", verify.findViewById(R.id.pwd_input).isShown()
                && !verify.findViewById(R.id.name_input).isShown());
    }

    @Test
    public void unknownOrMalformedPhoneIsRefused() throws Exception {
        SearchPwdActivity search = Robolectric.buildActivity(SearchPwdActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.name_input)).setText("13911112222");
        search.findViewById(R.id.check).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // An 11-digit number passes the local check, but the server refuses it and nothing is
        // started.
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.name_input)).setText("1391111");
        search.findViewById(R.id.check).performClick();
        assertEquals("请输入正确的手机号",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_name)).getText().toString());
        // The refused input keeps the screen open for another try.
        assertFalse(search.isFinishing());
    }
}
