package com.android.pba.skinsteward.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
public class BluetoothService extends Service {

	/**
	 * The tag field is not read in this class; log calls pass their own literal tags.
	 */
	private String tag = "BluetoothService";
	
	private GattController gattController;
	// A list of all characteristics found on the GATT server
	private List<BluetoothGattCharacteristic> characteristics;
	private BluetoothAdapter adapter;
	/**
	 * Registered only when the adapter was not on yet at setup. onDestroy checks for this.
	 */
	private BroadcastReceiver adapterStateReceiver;

	private boolean scanning = false;
	private Handler delayHandler;
	private Handler postHandler;
	
	/**
	 * Set from the "ishelp" extra on each start command. setupCharacteristics reads it only when
	 * services are discovered, so it must be set before discovery to trigger the fff1 write.
	 */
	private boolean helpMode;
	/**
	 * Once true, the ten-second timer in startJianying does not write the end value again.
	 */
	private boolean jianyingEnded = false;
	
	private BluetoothGattCharacteristic notifyCharacteristic;
	private BluetoothGattCharacteristic controlCharacteristic;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("devlog2", "onCreate  BluetoothService");
		delayHandler = new Handler();
		postHandler = new Handler();
		characteristics = new ArrayList<BluetoothGattCharacteristic>();
		initBluetooth();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can pass a null intent when it restarts the service; helpMode then keeps its
		// earlier value, false on a fresh instance.
		if(intent!=null){
			helpMode = intent.getBooleanExtra("ishelp", false);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("devlog1", "onDestroy");
		delayHandler.removeCallbacksAndMessages(null);
		if (adapterStateReceiver != null) {
			unregisterReceiver(adapterStateReceiver);
		}
		// gattController exists only when an adapter was found, so scanLeDevice can use adapter
		// here.
		if (gattController != null) {
			scanLeDevice(false);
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
			// Switches the radio on without asking the user; the call returns before the adapter
			// is actually on.
			adapter.enable();
			gattController = new GattController(this);
			// Scanning only starts once the gatt controller is initialized
			if (!gattController.initialize()) {
				Toast.makeText(this, "蓝牙初始化失败", Toast.LENGTH_SHORT).show();
			}else{
				// The services listener is registered right after scanning starts; it has to be in
				// place before a connection finishes service discovery. enable() only begins
				// switching the adapter on, and a scan on an adapter that is not on fails, so an
				// adapter that is not on yet starts the scan once it is.
				if (adapter.isEnabled()) {
					scanLeDevice(true);
				} else {
					adapterStateReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
								scanLeDevice(true);
							}
						}
					};
					registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
				}
				gattController.setGattServicesListener(servicesCallback);
			}
		}

	}

	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// The scan stops on its own after 200000 ms, i.e. 200 seconds.
			delayHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scanning = false;
					adapter.stopLeScan(scanCallback);
				}

			}, 200000);
			scanning = true;
			Log.i("devlog", "scanLeDevice");
			adapter.startLeScan(scanCallback);
		} else {
			scanning = false;
			adapter.stopLeScan(scanCallback);
		}
	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Scan results arrive off the main thread; this handler was created in onCreate, so
			// the name check and connect run on the main thread.
			postHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("devlog", "nameaa = "+device.getName() + "uuid = " + device.getUuids());
					// Only devices named exactly JiFuGuanJia or starting with SC-001V are
					// connected. The scan keeps running after a match, so each further matching
					// result calls connect again.
					if (device != null
							&& device.getName() != null
							&& (device.getName().equals("JiFuGuanJia") || device
									.getName().startsWith("SC-001V"))) {
						Log.i("devlog2", "scan sucess ..............");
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
	
	@SuppressLint("NewApi")
	private void setupCharacteristics(List<BluetoothGattService> gattServices) {
		// Ensure that we have services to parse
		if (gattServices != null) {
			// Iterate through the returned GATT services, focusing on the data
			// returned by the BLE module
			for (BluetoothGattService gattService : gattServices) {
				Log.i("devlog", "uuid1 = " + gattService.getUuid());
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				// Services and characteristics are matched by the prefix of their UUID string.
				// Every characteristic of the fff0 service is appended, so a second discovery adds
				// duplicates.
				if (gattService.getUuid().toString().startsWith("0000fff0")) {
					// We've found the data service from our module! Go through
					// each of its characteristics
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						characteristics.add(gattCharacteristic);
						// fff1 receives the start and end values, and only in help mode.
						if(gattCharacteristic.getUuid().toString().startsWith("0000fff1")){
							if(helpMode){
								startJianying(gattCharacteristic);
							}
						}
						Log.i("devlog1", "gattCharacteristics = "
								+ gattCharacteristic.getUuid().toString());
						// Notifications are enabled on fff4. The characteristic is kept so
						// onDestroy can turn them off.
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
	
	// Writes the start command and ends it after ten seconds unless it was ended already
	private void startJianying(BluetoothGattCharacteristic gattCharacteristic){
		// Kept because endJianying later writes to the same characteristic.
		this.controlCharacteristic = gattCharacteristic;
		jianyingEnded = false;
		Log.i("devlog2", "startJianying = " + helpMode);
		gattCharacteristic.setValue("2");
		gattController.writeCharacteristic(gattCharacteristic);
		// 10000 ms is ten seconds.
		delayHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!jianyingEnded){
					endJianying();
				}
			}
		}, 10000);
	}
	
	/**
	 * Requires that startJianying has run, because that is what sets controlCharacteristic. It
	 * writes "3" and stops the timer from writing again.
	 */
	public void endJianying(){
		jianyingEnded = true;
		Log.i("devlog2", "endJianying = ");
		controlCharacteristic.setValue("3");
		gattController.writeCharacteristic(controlCharacteristic);
	}
	
}
