package com.android.pba;

import android.content.Intent;
import android.os.Looper;

import com.android.pba.device.SensorReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 78: a reading of the headset-jack sensor opens the check screen with its water and oil;
 * the same reading again opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinMainActivityTest {

    @Test
    public void readingOpensTheCheckScreen() {
        SkinMainActivity screen = Robolectric.buildActivity(SkinMainActivity.class).setup().get();

        // bytes 1-2 water, 3-4 oil, in tenths: 0x012c = 30.0, 0x00c8 = 20.0
        SensorReader.getInstance().receiveFrame("00012c00c8");
        shadowOf(Looper.getMainLooper()).idle();

        Intent check = shadowOf(screen).getNextStartedActivity();
        assertEquals(SkinCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(30.0f, check.getFloatExtra("water", 0), 0.001f);
        assertEquals(20.0f, check.getFloatExtra("oil", 0), 0.001f);
        assertEquals(true, check.getBooleanExtra("isFace", false));

        SensorReader.getInstance().receiveFrame("00012c00c8");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
