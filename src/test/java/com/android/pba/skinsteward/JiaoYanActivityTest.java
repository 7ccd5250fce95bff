/*
 * Opens the calibrate screen by tapping the calibrate item on the skin help screen. It then checks
 * that leaving the screen stops its Bluetooth LE scan and that a tester found just before leaving
 * is not connected.
 */
package com.android.pba.skinsteward;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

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

    private static ActivityController<JiaoYanActivity> openFromSkinHelp() throws Exception {
        SkinHelpActivity help = Robolectric.buildActivity(SkinHelpActivity.class).setup().get();
        settle(2000);
        help.findViewById(R.id.skin_jiaoyan).performClick();
        // The controller is returned, not the activity, so tests can drive the screen through
        // pause, stop and destroy.
        return Robolectric.buildActivity(JiaoYanActivity.class, shadowOf(help).getNextStartedActivity()).setup();
    }

    @Test
    public void closingTheScreenStopsItsScan() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ActivityController<JiaoYanActivity> calibrate = openFromSkinHelp();
        calibrate.pause().stop().destroy(); // back before a tester is found
        // Once the screen is destroyed, no LE scan callback may stay registered with the adapter.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aTesterFoundAsTheScreenClosesIsNotConnected() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ActivityController<JiaoYanActivity> calibrate = openFromSkinHelp();
        BluetoothDevice tester = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(tester).setName("SC-001V2");
        // The screen must have registered exactly one scan callback; the fake tester is handed to
        // it with a signal of -50 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(tester, -50, new byte[0]);
        calibrate.pause().stop().destroy(); // back before the found tester is handled
        // Idling the main looper only after destroy runs any handling the scan result posted once
        // the screen is gone; no GATT connection may then exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(tester).getBluetoothGatts().isEmpty());
    }
}
