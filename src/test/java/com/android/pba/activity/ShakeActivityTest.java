/*
 * Drives the shake screen under Robolectric against the test server, which is restarted for each
 * test. Frame callbacks are paused and a fake accelerometer is added before each test. The screen
 * is opened through link code 16 and is ready once the tries-left count reads 1. A shake is two
 * accelerometer events delivered to registered listeners. The tests expect a prize dialog, 0 tries
 * left, and the prize showing as 130 usable points on the points screen. They also expect the
 * second shake of the day to be refused with a toast.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shaking the phone draws a prize from the server, once a day, credits it, and the screen shows tries left and others' prizes. */
@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest extends AppTest {
    /**
     * Created and registered with the sensor manager before each test; shake() addresses its
     * events to it.
     */
    private Sensor accelerometer;

    /**
     * The prize ticker animates without end, so frames run only as the tests let time pass (an
     * unpaused choreographer would run them all at once). The phone has an accelerometer. Each test starts from the seed.
     */
    @Before
    public void pauseFramesAndAddAccelerometer() throws Exception {
        stopServer();
        startServer();
        ShadowChoreographer.setPaused(true);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow manager needs the sensor added before the screen can find an accelerometer.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(accelerometer);
    }

    /** Holds the phone still, then moves it hard. */
    private void shake() throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Two readings, at rest and then 100 on each axis, give the listener a large change
        // between consecutive events.
        for (float value : new float[]{0f, 100f}) {
            Thread.sleep(150);
            // Real time and settled looper time both pass before each event, so the two readings
            // arrive apart.
            settle(150);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{value, value, value}).build());
        }
    }

    private static Dialog dialogShowing(String text) {
        // Returns the first shown dialog that is still showing and whose view tree contains the
        // text, or null. The null lets callers poll for it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    /** Opens the screen as link code 16 does. */
    private static ShakeActivity open() throws Exception {
        // A plain activity stands in as the host, so the link routing for code 16 is exercised
        // before the shake screen is built from the intent it produced.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.startLinkActivity(host, "16", 1, "", "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ShakeActivity.class.getName(), intent.getComponent().getClassName());
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, intent).setup().get();
        TextView remain = shake.findViewById(R.id.txt_shake_remain);
        // Waits for the server's count of tries left, so shakes only happen after the screen has
        // its state.
        until(() -> remain.getText().toString().equals("1"));
        return shake;
    }

    @Test
    public void shakeDrawsAPrize() throws Exception {
        login();
        ShakeActivity activity = open();
        TextView ticker = activity.findViewById(R.id.txt_shake_notice_bar);
        // The ticker's first entry comes from the seeded prize list of other members.
        until(() -> ticker.getText().toString().startsWith("美妆达人小雅摇到了5元红包"));
        assertTrue(ticker.getText().toString(), ticker.getText().toString().startsWith("美妆达人小雅摇到了5元红包"));

        shake();
        // The draw is shown as a dialog that names the 10-point prize.
        until(() -> dialogShowing("恭喜你摇到了10积分") != null);
        assertTrue(texts(dialogShowing("恭喜你摇到了10积分").getWindow().getDecorView()).contains("手气不错"));
        // The one try reported on opening is now used up.
        assertEquals("0", ((TextView) activity.findViewById(R.id.txt_shake_remain)).getText().toString());

        // the prize is the member's: 120 + 10 on the points screen
        IntegralActivity_ points = Robolectric.buildActivity(IntegralActivity_.class).setup().get();
        TextView usable = points.findViewById(R.id.use_jifen);
        until(() -> usable.getText().toString().startsWith("可用积分"));
        assertEquals("可用积分: 130", usable.getText().toString());
    }

    @Test
    public void secondShakeOfTheDayIsRefused() throws Exception {
        login();
        open();
        shake();
        // After the first draw, the dialog's shake-again button is tapped to close it.
        until(() -> dialogShowing("再摇一次") != null);
        dialogShowing("再摇一次").findViewById(R.id.txt_shakeinfo_1again).performClick();
        settle(1000);

        // Cleared so the wait below only sees the second shake's toast.
        ShadowToast.reset();
        shake();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("今天的摇一摇次数已用完", ShadowToast.getTextOfLatestToast());
    }
}
