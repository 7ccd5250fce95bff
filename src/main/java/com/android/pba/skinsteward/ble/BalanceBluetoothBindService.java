/*
 * Bound Bluetooth LE service that starts scanning as soon as it is created, connects to the first
 * device advertising the name "YouXing", and enables notifications on characteristics in the fff0
 * service. Flow: onCreate builds the GattController and starts a scan, the scan callback connects
 * on the main-thread handler, the connected listener stops the scan, and service discovery
 * triggers displayGattServices. onUnbind and onDestroy both switch off notification, stop the scan
 * and disconnect and close the controller. Binding returns a LocalBinder whose onTransact writes a
 * fixed string into the reply.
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
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.pba.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BalanceBluetoothBindService extends Service {

	private final String tag = "BluetoothService";

	/**
	 * Set true when a scan starts and false when it stops, then overwritten with the result of
	 * each connect call.
	 */
	private boolean connected = false;

	private boolean isHelp = false;

	/**
	 * Collects the characteristics of every discovered fff0 service and is not cleared after
	 * onCreate, so repeated discoveries add to it.
	 */
	private List<BluetoothGattCharacteristic> characteristics;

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
		characteristics = new ArrayList<BluetoothGattCharacteristic>();
		characteristics.clear();

		// Scanning starts here on creation, before any client has bound.
		initBluetooth();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("blelog", "-----onDestroy ----service -------");

		// gattManager is non-null only after initBluetooth found an adapter, so scanLeDevice below
		// cannot meet a null adapter.
		if (gattManager != null) {
			gattManager.setCharacteristicNotification(notifyCharacteristic, false);
			scanLeDevice(false);
			gattManager.disconnect();
			gattManager.close();
		}

	}

	/* init blueTooth */
	@SuppressLint("NewApi")
	private void initBluetooth() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		if (bluetoothAdapter == null) {
			Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
		} else {
			gattManager = new GattController(this);
			// If initialize fails the controller stays assigned but no listener is set and no scan
			// starts.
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
	 * scan ble device
	 */
	@SuppressLint("NewApi")
	public void scanLeDevice(final boolean enable) {
		if (enable) { // 开始Scan
			connected = true;
			Log.i("skinlog", "scanLeDevice");
			// No null check on the adapter; callers reach this only after initBluetooth found an
			// adapter.
			bluetoothAdapter.startLeScan(scanCallback);
		} else {
			connected = false;
			bluetoothAdapter.stopLeScan(scanCallback);
		}
	}

	/*
	 * 扫瞄蓝牙设备回调函数
	 */
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Moves the connect onto the handler created in onCreate, so the connect runs on that
			// thread rather than on the scan callback thread.
			scanHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("skinlog", "nameaa = " + device.getName() + "  uuid = "
							+ device.getAddress());
					// The name must match exactly; devices with no name are skipped.
					if ((device != null) && (device.getName() != null)
							&& device.getName().equals("YouXing")) {
						Log.i("skinlog2", " 扫描 scan sucess ..............");
						connected = gattManager.connect(device.getAddress());
					}
				}
			});
		}
	};

	/*
	 * 蓝牙服务回调函数
	 */
	private GattController.GattServicesListener gattCallback = new GattController.GattServicesListener() {
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt) {
			Logger.logDebug("blelog", "-------搜索到BLE终端服务的事件--displayGattServices------");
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

				// Only services whose UUID text starts with "0000fff0" are used; every
				// characteristic in them is kept.
				if (gattService.getUuid().toString().startsWith("0000fff0")) {

					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						characteristics.add(gattCharacteristic); // 把所有的特征值加入

						Log.i("skinlog1", "gattCharacteristics = "
								+ gattCharacteristic.getUuid().toString()); // 打印特征值的uuid

						if (gattCharacteristic.getUuid().toString()
								.startsWith("0000fff4")) { /* 指定uuid */
							notifyCharacteristic = gattCharacteristic;

							Logger.logDebug("blelog", "－－－－－－－－－－监听－－－－－－－－－－");

							// Enabled for each matching fff4 characteristic as it is found, and
							// the field keeps the last one, which the teardown paths later switch
							// off.
							gattManager.setCharacteristicNotification(notifyCharacteristic, true);
						}

					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(tag, "onBind");
		// A new binder is made on each onBind call; the service keeps no reference to it.
		return new LocalBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(tag, "onUnbind");
		// 关闭通道

		if (gattManager != null) {
			gattManager.setCharacteristicNotification(notifyCharacteristic, false);
			scanLeDevice(false);
			gattManager.disconnect();
			gattManager.close();
		}
		return super.onUnbind(intent);
	}

	public class LocalBinder extends Binder {

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Reads from offset 0 and expects two ints and then two strings at the start of the
			// parcel.
			data.setDataPosition(0);
			int pid = data.readInt();
			int uid = data.readInt();
			String process = data.readString();
			String command = data.readString();

			reply.setDataPosition(0);

			// The fixed string is written at the start of the reply before the default Binder
			// handling runs.
			reply.writeString("parcel--service--");

			return super.onTransact(code, data, reply, flags);
		}
	}
}
