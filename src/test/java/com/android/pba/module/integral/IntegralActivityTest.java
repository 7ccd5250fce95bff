/*
 * Checks that recreating IntegralActivity, as a configuration change does, leaves exactly one
 * child in frame_content_makeup, so the recreated screen does not add a second mall over the one
 * restored.
 */
package com.android.pba.module.integral;

import android.view.ViewGroup;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** The points mall that the home tab's points list opens. */
@RunWith(RobolectricTestRunner.class)
public class IntegralActivityTest extends AppTest {

    @Test
    public void turningTheScreenKeepsOneMall() throws Exception {
        login();
        ActivityController<IntegralActivity> screen = Robolectric.buildActivity(IntegralActivity.class);
        show(screen);
        settle(2000);
        // recreate() destroys the activity and builds a new one; screen.get() then returns the new
        // instance.
        screen.recreate();
        settle(2000);
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.frame_content_makeup)).getChildCount());
    }
}
