package com.android.pba.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import com.android.pba.AppTest;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The message list with its reply bar. */
@RunWith(RobolectricTestRunner.class)
public class MineMsgActivityTest extends AppTest {

    @Test
    public void aClosedMessageListNoLongerListensForPhotos() throws Exception {
        ActivityController<MineMsgActivity> screen = Robolectric.buildActivity(MineMsgActivity.class).setup();
        settle(2000);
        screen.pause().stop().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver instanceof MineMsgActivity.ResumeReceiver);
        }
    }
}
