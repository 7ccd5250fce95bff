/*
 * Follows the skin tester from the Bluetooth scan to the screens that use its readings. The
 * service test drives Robolectric's Bluetooth shadows one step at a time: a scan result, then the
 * connection, then a characteristic change. It then reads back the status and reading broadcasts
 * and decodes the value with BleDataParser. The screen tests leave the service out and send the
 * reading broadcast with a hex value themselves, seven times per reading, before saving, counting
 * or timing from it. The daily and mask tests switch Bluetooth LE on first through bluetoothOn.
 */
package com.android.pba.skinsteward.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.skinsteward.SkinEvaluateTestActivity;
import com.android.pba.skinsteward.SkinStewardMainActivity;
import com.android.pba.skinsteward.SkinTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The skin tester found by the scan is connected, its data service set up, and each
 * reading reaches the test screens as the "com.android.pba.ble.*" broadcasts they parse; a daily
 * reading is saved and counted in the day's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinBluetoothServiceTest extends AppTest {

    /** The daily test as the skin steward's first row opens it. */
    private static TextView dailyTest(String shown) throws Exception {
        SkinStewardMainActivity steward = Robolectric.buildActivity(SkinStewardMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinStewardMainActivity.class)).setup().get();
        settle(2000);
        ((ListView) steward.findViewById(R.id.loadMoreListView)).performItemClick(null, 1, 0);
        // performItemClick with position 1 picks the first row below the list's header, with no
        // row view passed; the intent it starts is replayed here to build the day screen.
        SkinEvaluateTestActivity day = Robolectric.buildActivity(SkinEvaluateTestActivity.class,
                shadowOf(steward).getNextStartedActivity()).setup().get();
        settle(2000);
        TextView plan = (TextView) day.findViewById(R.id.skin_day_plan);
        // The plan text is asserted before the view is returned, so each call both opens the day
        // screen and checks the day's test count.
        assertEquals(shown, plan.getText().toString());
        return plan;
    }

    /** This phone with Bluetooth LE, switched on. */
    private static Context bluetoothOn() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The BLE feature flag and an enabled default adapter are both set on the shadows before
        // any screen opens.
        BluetoothAdapter.getDefaultAdapter().enable();
        return app;
    }

    @Test
    public void dailyReadingIsSavedAndCounted() throws Exception {
        login();
        Context app = bluetoothOn();
        // getRootView gives the whole window, so the value and save views are found wherever the
        // day screen placed them.
        View screen = dailyTest("0次").getRootView();

        // the probe on the skin: impedance 242 (35.1%), unsteady, more than five times
        for (int i = 0; i < 7; i++) app.sendBroadcast(new Intent("com.android.pba.ble.sucess").putExtra("value", "00f200"));
        settle(3000);
        assertEquals("35.1%", ((TextView) screen.findViewById(R.id.skin_test_wet_value)).getText().toString());
        screen.findViewById(R.id.skin_test_save).performClick();
        // Saving asks for confirmation; the dialog's sure button completes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_sure).performClick();
        settle(3000);

        // The reopened steward must now show 1次 where it showed 0次, so the saved reading was
        // counted.
        dailyTest("1次");
    }

    /** Seven readings of that impedance from the probe on the skin, then the reading saved. */
    private static void readAndSave(Context app, View screen, String value) throws Exception {
        for (int i = 0; i < 7; i++) app.sendBroadcast(new Intent("com.android.pba.ble.sucess").putExtra("value", value));
        settle(3000);
        // Unlike the daily test, no confirmation dialog is clicked here.
        screen.findViewById(R.id.skin_test_save).performClick();
        settle(3000);
    }

    @Test
    public void productsGainIsAnalysedFromTheReadings() throws Exception {
        login("13900000000"); // not the member whose daily tests are counted above
        Context app = RuntimeEnvironment.getApplication();
        SkinEvaluateTestActivity test = Robolectric.buildActivity(SkinEvaluateTestActivity.class,
                new Intent(app, SkinEvaluateTestActivity.class).putExtra("tag", "eva")).setup().get();
        View screen = test.findViewById(android.R.id.content);
        readAndSave(app, screen, "00f200"); // before: 35.1%
        readAndSave(app, screen, "012c00"); // after: 40.9%
        // The first save is the before reading and the second the after reading; 40.9 minus 35.1
        // is shown signed, as +5.8%.
        assertEquals("+5.8%", ((TextView) screen.findViewById(R.id.skin_test_wet_value)).getText().toString());
        String advice = ((TextView) screen.findViewById(R.id.skin_test_explain)).getText().toString();
        assertTrue(advice, advice.startsWith("补水效果明显，坚持使用，水分超过了"));
    }

    @Test
    public void stewardsLastRowOpensTheTestersProduct() throws Exception {
        SkinStewardMainActivity steward = show(Robolectric.buildActivity(SkinStewardMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinStewardMainActivity.class)));
        settle(2000);
        ((ListView) steward.findViewById(R.id.loadMoreListView)).performItemClick(null, 5, 0);
        // Position 5 is the steward's last row, which starts the tester's product page.
        ProductInfoActivity product = show(Robolectric.buildActivity(ProductInfoActivity.class, shadowOf(steward).getNextStartedActivity()));
        settle(3000);
        assertTrue(texts(product.findViewById(android.R.id.content)).contains("木薯水分检测仪"));
    }

    @Test
    public void maskTimerRunsTheAdvisedMinutes() throws Exception {
        login();
        Context app = bluetoothOn();
        SkinStewardMainActivity steward = Robolectric.buildActivity(SkinStewardMainActivity.class).setup().get();
        settle(2000);
        ((ListView) steward.findViewById(R.id.loadMoreListView)).performItemClick(null, 4, 0);
        // Position 4 opens the mask test screen; its intent is kept so the screen can be opened a
        // second time.
        Intent open = shadowOf(steward).getNextStartedActivity();
        View mask = Robolectric.buildActivity(SkinTestActivity.class, open).setup().get().getWindow().getDecorView();
        settle(1000);
        for (int i = 0; i < 7; i++) app.sendBroadcast(new Intent("com.android.pba.ble.sucess").putExtra("value", "00f200"));
        settle(3000);
        mask.findViewById(R.id.skin_test_save).performClick();
        settle(3000); // saved; the advice: 15 minutes, also when the screen is opened again before the mask starts
        // Replaying the same intent into a fresh activity means the advised time must come from
        // what the save stored, not from the first screen's fields.
        mask = Robolectric.buildActivity(SkinTestActivity.class, open).setup().get().getWindow().getDecorView();
        settle(1000);
        mask.findViewById(R.id.skin_mask_time_button).performClick();
        settle(100);
        // The timer reads hours:minutes:seconds, so 00:15:00 is the fifteen minutes advised.
        assertEquals("00:15:00", ((TextView) mask.findViewById(R.id.skin_mask_down_timer)).getText().toString());
    }

    @Test
    public void theTestPagesAreNamedAndEndAtCare() throws Exception {
        SkinTestActivity test = Robolectric.buildActivity(SkinTestActivity.class).setup().get();
        settle(1000);
        assertEquals("面膜测试", ((TextView) test.findViewById(R.id.header_name)).getText().toString());
        // Three clicks on the right arrow go from the first page to the fourth.
        for (int i = 0; i < 3; i++) test.findViewById(R.id.right).performClick();
        settle(1000);
        test.findViewById(R.id.skin_test_record_button).performClick();
        Intent record = shadowOf(test).getNextStartedActivity();
        // The null check is inline, so a record button that starts nothing fails on the value
        // rather than with a NullPointerException.
        assertEquals("care", record == null ? null : record.getStringExtra("testname"));
    }

    @Test
    public void testerReadingsReachTheScreens() {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Robolectric.buildService(SkinBluetoothService.class).create();
        // Idling the main looper for 600 ms runs any tasks the created service posted for that
        // span before the scan callback is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        BluetoothDevice tester = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(tester).setName("SC-001V2");
        // The device carries the tester's name and is fed to the single registered LE scan
        // callback with RSSI -50 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(tester, -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();

        // Acting on the scan result leaves one GATT connection on the device shadow, taken at
        // index 0.
        BluetoothGatt gatt = shadowOf(tester).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(data);
        // The fff0 service with the notify characteristic fff4 is made discoverable before the
        // connection is reported, so it is there when the service looks after connecting.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(tester).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        // probe on the skin, measuring: impedance 0x00f2 = 242, flags 0
        data.setValue(new byte[] { 0x00, (byte) 0xf2, 0x00 });
        // The change goes through the GATT callback the service registered, as a notification from
        // the tester would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent status = null, reading = null;
        // The loop keeps the last intent of each action, so the checks see the newest status and
        // the newest reading.
        for (Intent intent : sent) {
            if ("com.android.pba.ble.status".equals(intent.getAction())) status = intent;
            if ("com.android.pba.ble.sucess".equals(intent.getAction())) reading = intent;
        }
        assertEquals(BluetoothProfile.STATE_CONNECTED, status.getIntExtra("status", -1));
        String value = reading.getStringExtra("value");
        // parseValue, toMoisture and round take the relayed hex string to 35.1; the 0.001 delta
        // allows for floating-point error.
        assertEquals(35.1, BleDataParser.round(BleDataParser.toMoisture(BleDataParser.parseValue(value))), 0.001);
        String flags = BleDataParser.parseStatus(value);
        // The second-to-last flag character must be '0', matching the zero flags byte that was
        // sent.
        assertEquals('0', flags.charAt(flags.length() - 2));
        // An empty callback list shows the scan was stopped once the tester was found.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
