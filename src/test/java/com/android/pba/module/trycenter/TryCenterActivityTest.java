/*
 * Drives the free-trial center through link code 13. A logged-in member gets a list holding an
 * ongoing and an ended trial, and a tap on a named row starts the detail screen with that trial's
 * id. A guest who follows the same link is sent to the login screen instead. link13 fires the link
 * from a throwaway activity, and nextStarted pops the next intent the application recorded, so
 * each test calls link13 before nextStarted and consumes the intents in the order they were
 * started.
 */
package com.android.pba.module.trycenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The free-trial center opened by link code 13. */
@RunWith(RobolectricTestRunner.class)
/* a tall screen, so that every row of the list is laid out */
@Config(qualifiers = "h1200dp")
public class TryCenterActivityTest extends AppTest {

    /**
     * Reads the application's shadow, not an activity's, because the link is started from a
     * separate caller activity. Each call consumes one recorded intent and returns null when none
     * is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void link13() {
        // A bare Activity is built and created only to serve as the context that starts the link.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        AppUtils.startLinkActivity(caller, "13", 1, "", "");
    }

    @Test
    public void trialsAreListedAndOneOpensItsDetail() throws Exception {
        login();
        link13();
        // The activity is built from the intent the link recorded, so it receives exactly the
        // extras the link set.
        TryCenterActivity activity = Robolectric.buildActivity(TryCenterActivity.class, nextStarted()).setup().get();
        settle(2000);
        // The list lives in the first fragment the activity attached, not in the activity's own
        // layout, so it is found through the fragment manager; get(0) requires at least one
        // attached fragment.
        RecyclerView all = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.recycler_view_try_center);
        List<String> shown = texts(all);
        // The message is the whole list of texts, so a failure shows what was rendered. Each
        // trial's name and its status label must both appear.
        assertTrue(shown.toString(), shown.contains("氨基酸洁面乳 试用装") && shown.contains(activity.getString(R.string.in_ongoing))
                && shown.contains("丝绒雾面口红 试色装") && shown.contains(activity.getString(R.string.already_end)));

        // Only rows that are currently laid out are children, which is why the class asks for a
        // tall screen. The null check skips children that have no name view.
        for (int i = 0; i < all.getChildCount(); i++) {
            TextView name = (TextView) all.getChildAt(i).findViewById(R.id.tv_try_goods_name);
            if (name != null && "氨基酸洁面乳 试用装".equals(name.getText().toString())) all.getChildAt(i).performClick();
        }
        Intent detail = nextStarted();
        assertEquals(TryCenterDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started detail carries tryId "61", the id of the tapped trial.
        assertEquals("61", detail.getStringExtra("tryId"));
    }

    @Test
    public void aGuestIsSentToLogin() {
        // No login() runs here, so the link's gate starts the login screen rather than the trial
        // center.
        link13();
        assertEquals(LoginAndRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
