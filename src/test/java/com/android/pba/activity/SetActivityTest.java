/*
 * Drives the settings screen under Robolectric against the test server. Flipping the push switch
 * and leaving the screen must reach the member's stored info, and a later main-screen start must
 * bring the switch back from the server's reply. Log out must clear the stored sso, finish the
 * main screen and start the splash screen marked as coming from a tourist, while a guest sees no
 * log-out row and is sent to log in. The update check must show the new-version tip and dialog,
 * and it must show a failure toast while the server is stopped. The remind dialog's four wheels
 * must set the span text and AppConfig.
 */
package com.android.pba.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TouristLoginManager;
import com.pickerview.lib.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: switches kept on the server and brought back on the next start, log out; and
 * the manual update check.
 */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends AppTest {

    @Test
    public void switchesAreSavedOnLeaving() throws Exception {
        login();
        ActivityController<SetActivity> controller = Robolectric.buildActivity(SetActivity.class).setup();
        CheckBox push = (CheckBox) controller.get().findViewById(R.id.set_cb_isreceive);
        // Toggles whatever state the seed left, so the test holds for either starting value.
        push.setChecked(!push.isChecked());
        // Built from the new state: checked gives "notification":"1", unchecked gives
        // "notification":"0".
        String expected = "\"notification\":\"" + (push.isChecked() ? 1 : 0) + "\"";
        // Nothing is saved by the toggle itself; the fetch below only starts once the screen has
        // been paused, stopped and destroyed.
        controller.pause().stop().destroy();
        // the settings go out as JSON text in one field of the member
        String saved = expected.replace("\"", "\\\"");
        String info = myInfo();
        // Fetches up to 20 more times while the fragment is absent, so a save that reaches the
        // server after destroy returns is still seen. The assertion message is the last reply
        // fetched.
        for (int i = 0; i < 20 && !info.contains(saved); i++) {
            info = myInfo();
        }
        assertTrue(info, info.contains(saved));

        // the next start takes the member's settings from the home page's reply, not from this device
        UIApplication.mSharePreference.putString("sysConfig", "");
        AppConfig.isPushEnabled = !push.isChecked();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the main screen's requests time to finish before the settings screen reads the
        // restored value.
        settle(3000);
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(push.isChecked(), ((CheckBox) again.findViewById(R.id.set_cb_isreceive)).isChecked());
    }

    @Test
    public void logOutClearsLoginClosesMainAndRestarts() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The log-out row is visible here because login() ran. Compare the guest case below, where
        // it is GONE.
        assertEquals(View.VISIBLE, set.findViewById(R.id.layout_exit).getVisibility());
        set.findViewById(R.id.login_out).performClick();
        // Finishing follows the log-out request, so the checks below only run once the screen is
        // closing.
        until(set::isFinishing);

        assertTrue(TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso")));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash start carries "yes" under TouristLoginManager.extraFromTourist.
        assertEquals("yes", next.getStringExtra(TouristLoginManager.extraFromTourist));
        assertTrue(set.isFinishing());
    }

    @Test
    public void guestHasNoLogOutAndIsAskedToLogIn() throws Exception {
        // No login() is called, so the screen opens as a guest.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(View.GONE, set.findViewById(R.id.layout_exit).getVisibility());
        // Modify password needs a member, so for a guest the click starts the login screen
        // instead.
        set.findViewById(R.id.set_tv_modifyPassword).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkForUpdateOffersNewerVersion() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.viersion_).performClick();
        until(() -> set.findViewById(R.id.new_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, set.findViewById(R.id.new_tip).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The version in the dialog text, 1.1, comes from the test server's reply.
        assertEquals("有新版本:1.1", ((TextView) dialog.findViewById(R.id.update_tip_tv)).getText().toString());

        // With the server down, the same click must end in the failure toast. The server is
        // restarted afterwards so later tests have one.
        server.stop();
        set.findViewById(R.id.viersion_).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("检查版本失败，请重试", ShadowToast.getTextOfLatestToast());
        startServer();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aFingerConfirmsTheRemindSpanOnAPhone() throws Exception {
        SetActivity set = show(Robolectric.buildActivity(SetActivity.class));
        touch(set.findViewById(R.id.set_period));
        // The remind screen is built from the intent that the period row started.
        SetInfoActivity remind = show(Robolectric.buildActivity(SetInfoActivity.class, shadowOf(set).getNextStartedActivity()));
        touch(remind.findViewById(R.id.close_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] span = {22, 0, 23, 30}; // where a finger's scroll leaves the four wheels
        int[] wheels = {R.id.hour_start, R.id.min_start, R.id.hour_end, R.id.min_end};
        // The wheel indices are read as values: hour 22 and minute 0 give 22:00, and hour 23 and
        // minute 30 give 23:30.
        for (int i = 0; i < wheels.length; i++) ((WheelView) dialog.findViewById(wheels[i])).setCurrentItem(span[i]);
        try {
            touch(dialog.findViewById(R.id.tv_sure));
            assertEquals("22:00-23:30", ((TextView) remind.findViewById(R.id.set_now_msg)).getText().toString());
            assertEquals(22, AppConfig.reminderStartHour);
            assertFalse(dialog.isShowing());
        } finally {
            // Runs even when an assertion fails, so the changed reminder hours do not leak into
            // other tests.
            TextFormatUtils.resetDefaultSettings();
        }
    }

    /** The member as the server keeps it now. */
    private static String myInfo() throws Exception {
        // A one-element array lets the anonymous listener hand the reply back to this method.
        final String[] reply = new String[1];
        VolleyManager.getInstance().post("http://app.example/api/my/info/v/2/", null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }
        }, null, null);
        // Returns only after the listener has stored a non-null reply.
        until(() -> reply[0] != null);
        return reply[0];
    }
}
