/*
 * Finds a BLE peripheral by its advertised name, connects to it through GattController and
 * subscribes to notifications on one of its characteristics. onCreate builds the two handlers and
 * the characteristic list, then initBluetooth creates the controller, requests a delayed scan and
 * registers three listeners on the controller. A name match in the scan callback calls connect.
 * The connected listener stops scanning and the disconnected listener starts it again, so the
 * service keeps reconnecting while it lives. After service discovery, setupCharacteristics records
 * the fff0 service's characteristics and enables fff4 notifications, which onDestroy turns off
 * before closing the controller.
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
 * A service that provides BLE-related operations
 * 
 */
@SuppressLint("NewApi")
public class SkinBluetoothService extends Service {

	private String tag = "BluetoothService";
	
	private GattController gattController;
	// A list of all characteristics found on the GATT server
	private List<BluetoothGattCharacteristic> characteristics;
	/**
	 * Stays null on a device without Bluetooth, which is why the stop branch of scanLeDevice
	 * checks it before use.
	 */
	private BluetoothAdapter adapter;

	private boolean scanning = false;
	/**
	 * delayHandler holds the pending scan start, so clearing its messages cancels a scan that has
	 * not begun; postHandler moves each scan result onto the thread that created it in onCreate.
	 */
	private Handler delayHandler;
	private Handler postHandler;
	
	/**
	 * Set by setupCharacteristics so onDestroy can switch its notifications off again; stays null
	 * if no fff4 characteristic was found.
	 */
	private BluetoothGattCharacteristic notifyCharacteristic;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only by being started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		delayHandler = new Handler();
		postHandler = new Handler();
		characteristics = new ArrayList<BluetoothGattCharacteristic>();
		initBluetooth();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the scan first keeps a late scan result from calling connect on a controller
		// that is about to close.
		scanLeDevice(false);
		if (gattController != null) {
			gattController.setCharacteristicNotification(notifyCharacteristic, false);
			gattController.close();
		}
	}

	
	/**
	 * Initializes the bluetooth adapter, and then attempts to scan for
	 * available devices
	 */
	@SuppressLint("NewApi")
	private void initBluetooth() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
		if (adapter == null) {
			Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
		} else {
			gattController = new GattController(this);
			if (!gattController.initialize()) {
				Toast.makeText(this, "蓝牙初始化失败", Toast.LENGTH_SHORT).show();
			}else{
				// The scan itself begins 500 ms later, so the listeners below are registered
				// before any scan result can reach connect.
				scanLeDevice(true);
				gattController.setGattServicesListener(servicesCallback);
				gattController.setConnectedListener(connectedCallback);
				gattController.setDisconnectedListener(disconnectedCallback);
			}
		}

	}

	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Because the start is delayed, a stop request that arrives within 500 ms removes it
			// before the scan ever runs.
			delayHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					adapter.startLeScan(scanCallback);
				}

			}, 500);
			scanning = true;
		} else {
			Log.i("test", "停止扫描");
			scanning = false;
			// Removing every pending message also drops a scan start still waiting in the delay.
			delayHandler.removeCallbacksAndMessages(null);
			if(adapter!=null&&this.scanCallback != null){
				adapter.stopLeScan(scanCallback);
			}
		}
	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			postHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("test", "正在扫描");
					// Only names equal to JiFuGuanJia or starting with SC-001V are connected;
					// devices with no name are skipped because getName can return null.
					if (device != null
							&& device.getName() != null
							&& (device.getName().equals("JiFuGuanJia") || device
									.getName().startsWith("SC-001V"))) {
						Log.i(tag, "scan sucess ..............");
						scanning = gattController.connect(device.getAddress());
					}
				}
			});
		}
	};

	private GattController.GattServicesListener servicesCallback = new GattController.GattServicesListener() {

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt) {
			setupCharacteristics(gattController.getSupportedGattServices());
		}
	};
	
	private GattController.ConnectedListener connectedCallback = new GattController.ConnectedListener() {
		
		@Override
		public void onConnected(BluetoothGatt gatt) {
			Log.i("test", "蓝牙连接成功");
			// Ending the scan here keeps further advertisements of the same device from calling
			// connect again.
			scanLeDevice(false);
		}
	};
	
	private GattController.DisconnectedListener disconnectedCallback = new GattController.DisconnectedListener() {
		
		@Override
		public void onDisconnected(BluetoothGatt gatt) {
			Log.i("test", "蓝牙已断开");
			// Restarting the scan lets the service reconnect automatically when the device is seen
			// again.
			scanLeDevice(true);
		}
	};
	
	@SuppressLint("NewApi")
	private void setupCharacteristics(List<BluetoothGattService> gattServices) {
		// Ensure that we have services to parse
		if (gattServices != null) {
			// Iterate through the returned GATT services, focusing on the data
			// returned by the BLE module
			for (BluetoothGattService gattService : gattServices) {
				Log.i(tag, "uuid1 = " + gattService.getUuid());
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				// Services are picked by text prefix, as a 16-bit fff0 id written onto the
				// Bluetooth base UUID reads 0000fff0-0000-1000-8000-00805f9b34fb.
				if (gattService.getUuid().toString().startsWith("0000fff0")) {
					// We've found the data service from our module! Go through
					// each of its characteristics
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						// Every characteristic of the service is kept, fff4 included; the list
						// only grows, so a second discovery adds the same entries again.
						characteristics.add(gattCharacteristic);
						Log.i(tag, "gattCharacteristics = "
								+ gattCharacteristic.getUuid().toString());
						if (gattCharacteristic.getUuid().toString()
								.startsWith("0000fff4")) {
							gattController.setCharacteristicNotification(gattCharacteristic, true);
							this.notifyCharacteristic = gattCharacteristic;
						}
					}
				}
			}
		}
	}
	
}
