/*
 * Sends one-byte commands to a skin tester over Bluetooth LE. On create, the code turns the
 * adapter on, scans, and connects to a device whose name matches. It then collects the
 * characteristics of services whose UUID starts with a fixed prefix. Two buttons write a byte to
 * the first collected characteristic: zero for one, 4 for the other. Scan results and the delayed
 * scan stop run through handlers, which onDestroy clears before closing the connection.
 */
package com.android.pba.skinsteward;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.R;
import com.android.pba.skinsteward.ble.GattController;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过蓝牙向测肤设备发送校验指令
 * 
 */
@SuppressLint("NewApi")
public class JiaoYanActivity extends BaseFragmentActivity {

	private GattController bleManager;// 蓝牙发现、连接控制管理
	/**
	 * Filled in discovery order by collectCharacteristics; the buttons write to index 0, and
	 * onDestroy turns off notification on index 3.
	 */
	private List<BluetoothGattCharacteristic> characteristics;// 蓝牙数据收发控制
	private BluetoothAdapter bluetoothAdapter; // 本地蓝牙适配器
	/**
	 * Registered only when the adapter was not on yet at setup. onDestroy checks for this.
	 */
	private BroadcastReceiver adapterStateReceiver;
	/**
	 * Both handlers are created in onCreate, so their posts run on the main thread: scanHandler
	 * carries scan results, and uiHandler carries the delayed scan stop.
	 */
	private Handler scanHandler;
	private boolean scanning;
	private Handler uiHandler;
	
	
	
	/**
	 * oncreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_jiaoyan);
		uiHandler = new Handler();
		scanHandler = new Handler();
		// The list exists before setupBluetooth, so discovery results can be appended whenever
		// they arrive.
		characteristics = new ArrayList<BluetoothGattCharacteristic>();
		setupBluetooth();
		
		Button jiaoyanButton=(Button) findViewById(R.id.jiaoyan); 
		jiaoyanButton  .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The list stays empty until services are found, so clicks do nothing before then,
				// including when no bleManager was created.
				if (characteristics != null && characteristics.size() > 0) {
					BluetoothGattCharacteristic c = characteristics.get(0);
					// A new byte array is all zeros, so this writes a single zero byte.
					final byte[] buffer = new byte[1];
					c.setValue(buffer);
					bleManager.writeCharacteristic(c);
				}
				
			}
		});
		
		
		Button finishButton=(Button) findViewById(R.id.finish); 
		finishButton  .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (characteristics != null && characteristics.size() > 0) {
					BluetoothGattCharacteristic c = characteristics.get(0);
					final byte[] buffer = new byte[1];
					// This is the same one-byte write as the other button, with the value 4.
					buffer[0]=4;
					c.setValue(buffer);
					bleManager.writeCharacteristic(c);
				}
				
			}
		});
	}
 
	/**
	 * 初始化蓝牙
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void setupBluetooth() { 
		 
		 BluetoothManager btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
         bluetoothAdapter = btManager.getAdapter(); 
         
		if (bluetoothAdapter == null) {
			Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
		} else {
			bluetoothAdapter.enable();
			bleManager = new GattController(this);
			if (!bleManager.initialize()) {
				Toast.makeText(this, "蓝牙初始化失败", Toast.LENGTH_SHORT).show();
			} else {
				// enable() only begins switching the adapter on, and a scan on an adapter that is
				// not on fails, so an adapter that is not on yet starts the scan once it is.
				if (bluetoothAdapter.isEnabled()) {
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
				// Discovered services reach collectCharacteristics through gattCallback.
				bleManager.setGattServicesListener(gattCallback);
			}
		}
	}
	/**
	 * 界面销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapterStateReceiver != null) {
			unregisterReceiver(adapterStateReceiver);
		}
		if (bleManager != null) {
			// A scan left running, or a found tester not yet handled, would connect a tester after the
			// screen is gone; the scan's delayed stop would hold the screen for up to 100 s.
			scanLeDevice(false);
			uiHandler.removeCallbacksAndMessages(null);
			scanHandler.removeCallbacksAndMessages(null);
			bleManager.close();
			// Index 3 exists only when more than three characteristics were collected.
			if (characteristics.size() > 3) {
				bleManager.setCharacteristicNotification(characteristics.get(3), false);
			}
		}
	}

	// scan le devices
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		Log.i("devlog4", "scanLeDevice");
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			uiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					scanning = false;
					Log.i("devlog4", "scanLeDevice3");
					bluetoothAdapter.stopLeScan(leScanCallback);
					
				}
			}, 100000);
			scanning = true;
			Log.i("devlog4", "scanLeDevice2");
			bluetoothAdapter.startLeScan(leScanCallback);
			
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}
	
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// Moves the name check and connect onto scanHandler's main-thread queue.
			scanHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("devlog", "nameaa = " + device.getName()+"uuid = "+device.getUuids());
					// Accepts a name equal to "JiFuGuanJia" or starting with "SC-001V"; each
					// matching result calls connect, and the scan keeps running.
					if (device != null
							&& device.getName() != null
							&& (device.getName().equals("JiFuGuanJia") || device
									.getName().startsWith("SC-001V"))) {
						Log.i("devlog2", "scan sucess ..............");
						// scanning takes connect's return value.
						scanning = bleManager.connect(device.getAddress());
					
					}
				}
			});
		}
	};
	/**
	 * GattController的回调函数
	 */
	private GattController.GattServicesListener gattCallback = new GattController.GattServicesListener() { 
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt) {
			collectCharacteristics(bleManager.getSupportedGattServices());
		}
	};

	@SuppressLint("NewApi")
	private void collectCharacteristics(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		for (BluetoothGattService gattService : gattServices) {
			Log.i("devlog", "uuid1 = " + gattService.getUuid());
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			// Only services whose UUID string starts with "0000fff0" contribute; their
			// characteristics are appended in service order.
			if (gattService.getUuid().toString().startsWith("0000fff0")) {
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					characteristics.add(gattCharacteristic);
				}
			} 
		}
	}

	public void refreshViewAfterLogin() {

	}
 
}
