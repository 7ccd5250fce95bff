package com.android.pba.skinsteward;

import android.bluetooth.BluetoothAdapter;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calibrate screen the skin help opens: it scans for the skin tester while it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class JiaoYanActivityTest extends AppTest {

    @Test
    public void closingTheScreenStopsItsScan() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        SkinHelpActivity help = Robolectric.buildActivity(SkinHelpActivity.class).setup().get();
        settle(2000);
        help.findViewById(R.id.skin_jiaoyan).performClick();
        ActivityController<JiaoYanActivity> calibrate = Robolectric.buildActivity(JiaoYanActivity.class,
                shadowOf(help).getNextStartedActivity()).setup();
        calibrate.pause().stop().destroy(); // back before a tester is found
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
