/*
 * Drives BalanceMeasureActivity under Robolectric with a fake scale. connectScale enables
 * Bluetooth LE, binds a real BleService and signs a member in. The test then starts the screen for
 * one person, broadcasts two frames and checks the shown weight and fat status. A second test
 * repeats the check under a German default locale.
 */
package com.jalsaria.ble.balance;

import android.app.Application;
import android.content.ComponentName;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.xtremeprog.sdk.ble.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scale's final frame, as the BLE SDK reports it, shows the weight and the body
 * parameters with their levels for the person measured.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceMeasureActivityTest {

    /**
     * Builds the ten-byte value that the change broadcast carries: four fixed leading bytes, a
     * zero, byte5, then weight and resistance, each as a big-endian 16-bit value. For example, 552
     * tenths gives 0x02, 0x28.
     */
    static Intent frame(int byte5, int weightTenths, int resistance) {
        return new Intent(BleService.BLE_CHARACTERISTIC_CHANGED).putExtra(BleService.EXTRA_VALUE, new byte[] {
                0x5A, 0x5A, 0x5A, 0x01, 0, (byte) byte5, (byte) (weightTenths >> 8), (byte) weightTenths,
                (byte) (resistance >> 8), (byte) resistance });
    }

    /** Bluetooth LE on, the SDK's service bound, and the member signed in as the scale's start keeps it. */
    static Application connectScale(String memberId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        BleService service = Robolectric.buildService(BleService.class).create().get();
        // Robolectric hands this binder to any bindService call for BleService's component, so the
        // screen talks to the service built just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent()));
        Mine member = new Mine();
        member.setMember_id(memberId);
        // The member is put in the application's object map under "mine" before any activity is
        // built.
        UIApplication.getInstance().getObjMap().put("mine", member);
        return app;
    }

    @Test
    public void finalFrameShowsTheMeasurement() {
        Application app = connectScale("9");
        BalancePeopleListEntity people = new BalancePeopleListEntity();
        people.setPeople_id("3");
        people.setPeople_sex("2");
        people.setPeople_height("165");
        people.setPeople_birthday("1990-05-01");
        people.setPeople_type("2");
        BalanceMeasureActivity screen = Robolectric.buildActivity(BalanceMeasureActivity.class,
                new Intent().putExtra("entity", people)).setup().get();
        // Runs the work that setup queued on the main looper, such as the service connection
        // callback, before any frame is sent.
        shadowOf(Looper.getMainLooper()).idle();

        app.sendBroadcast(frame(0x00, 552, 500)); // weighing
        app.sendBroadcast(frame(0x30, 552, 500)); // settled: 55.2 kg
        // Robolectric delivers broadcasts through the main looper, so the receiver sees both
        // frames only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("55.2", ((TextView) screen.findViewById(R.id.txt_weight)).getText().toString());
        TextView fatStatus = (TextView) screen.findViewById(R.id.txt_fats_status);
        assertEquals(View.VISIBLE, fatStatus.getVisibility());
        assertFalse(fatStatus.getText().toString().isEmpty());
    }

    @Test
    public void finalFrameShowsTheMeasurementWhereTheDecimalMarkIsAComma() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // the phone's language writes 55,2
        try {
            // The same assertions run, including the dot in "55.2", so the shown weight must not
            // follow the default locale.
            finalFrameShowsTheMeasurement();
        } finally {
            // Restored in finally, so later tests keep the original locale even if this one fails.
            Locale.setDefault(before);
        }
    }
}
