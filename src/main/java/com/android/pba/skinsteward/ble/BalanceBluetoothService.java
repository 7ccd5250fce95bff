/*
 * Started (not bound) Bluetooth LE service that, on each start command, tears down any earlier
 * connection and scans for a device named "YouXing". When it finds that device it connects, stops
 * the scan once the connection is up, and after service discovery enables notification on the fff4
 * characteristic of the fff0 service. The scan flag, the characteristic list and the notify
 * characteristic are fields shared by the scan callback, the discovery callback and teardown.
 * onDestroy stops the scan, switches off notification and disconnects.
 */
package com.android.pba.skinsteward.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BalanceBluetoothService extends Service {

	private final String tag = "BluetoothService";
	/**
	 * True while a scan is running, and overwritten by each connect result from the scan callback.
	 */
	private boolean scanning = false;

	private boolean isHelp = false;

	private List<BluetoothGattCharacteristic> characteristics;
	private boolean unusedFlag = false;

	private Handler mainHandler;

	private GattController gattManager;

	private BluetoothGattCharacteristic notifyCharacteristic;

	private Handler scanHandler;

	private BluetoothAdapter bluetoothAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("blelog", "onCreate  -------BluetoothService -----------");
		mainHandler = new Handler();
		scanHandler = new Handler();
		// Bluetooth is not started here; each onStartCommand does that, so a service that is only
		// created stays idle.
		characteristics = new ArrayList<BluetoothGattCharacteristic>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {

			// A null intent, as after a system restart, keeps the previous isHelp value.
			isHelp = intent.getBooleanExtra("ishelp", false);
		}
		Log.i("blelog", "onStartCommand  -------BluetoothService -----------");

		// Tears down the earlier controller first, so repeated starts do not leave scans or
		// connections open.
		if (gattManager != null) {
			scanLeDevice(false);
			gattManager.disconnect();
			gattManager.close();
		}
		characteristics.clear();

		initBluetooth();

		// Returns the default restart mode of Service.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("blelog", "onDestroy ----service -------");

		// Safe even if no scan ran, because the stop branch checks for a null adapter.
		scanLeDevice(false);
		if (gattManager != null) {
			gattManager.setCharacteristicNotification(notifyCharacteristic, false);
			gattManager.disconnect();
		}

	}

	/*
	 * init blueTooth
	 */
	@SuppressLint("NewApi")
	private void initBluetooth() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		if (bluetoothAdapter == null) {
			Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
		} else {
			gattManager = new GattController(this);
			if (!gattManager.initialize()) {
				Toast.makeText(this, "蓝牙初始化失败", Toast.LENGTH_SHORT).show();
			} else {
				gattManager.setServicesListener(gattCallback);
				gattManager
						.setConnectedListener(new GattController.ConnectedListener() {
							@Override
							public void onConnected(BluetoothGatt gatt) {
								// 连接后停止扫描
								scanLeDevice(false);
							}
						});
				scanLeDevice(true);
			}
		}
	}

	/*
	 * 蓝牙设备扫描
	 */
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (enable) { // 开始Scan
			scanning = true;
			// No null check on the adapter; this is reached only from initBluetooth after an
			// adapter was found.
			bluetoothAdapter.startLeScan(scanCallback);
		} else {
			scanning = false;
			if (bluetoothAdapter != null && scanCallback != null) {
				bluetoothAdapter.stopLeScan(scanCallback);
			}
		}
	}

	/*------------------------------------------ 扫描回调 -----------------------------------------------------*/

	/*
	 * 扫瞄蓝牙设备回调函数
	 */
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {

			// Connects straight from the scan callback thread with no handler hop; a name of null
			// or any other name is ignored.
			if ((device != null) && (device.getName() != null)
					&& device.getName().equals("YouXing")) {
				scanning = gattManager.connect(device.getAddress());
			}

		}
	};

	/*
	 * 蓝牙服务回调函数
	 */
	private GattController.GattServicesListener gattCallback = new GattController.GattServicesListener() {
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt) {
			displayGattServices(gattManager.getSupportedGattServices());
		}
	};

	@SuppressLint("NewApi")
	private void displayGattServices(List<BluetoothGattService> gattServices) {

		if (gattServices != null) {

			for (BluetoothGattService gattService : gattServices) {

				Log.i("skinlog", "uuid1 = " + gattService.getUuid()); // 服务的uuid

				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();

				// Only services whose UUID text starts with "0000fff0" are searched, and all their
				// characteristics are stored.
				if (gattService.getUuid().toString().startsWith("0000fff0")) {

					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						characteristics.add(gattCharacteristic); // 把所有的特征值加入

						Log.i("skinlog1", "gattCharacteristics = "
								+ gattCharacteristic.getUuid().toString()); // 打印特征值的uuid

						if (gattCharacteristic.getUuid().toString()
								.startsWith("0000fff4")) { /* 指定uuid */
							// If several match, the last one found is kept.
							notifyCharacteristic = gattCharacteristic;
						}

					}
				}
			}

			// Called once after the loop. If no fff4 characteristic was found, it passes whatever
			// notifyCharacteristic already held, which is null on the first discovery.
			gattManager.setCharacteristicNotification(notifyCharacteristic, true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so clients can only control this service with
		// startService and stopService.
		return null;
	}
}
