/*
 * Keeps one Bluetooth LE GATT client for one device address and turns its callbacks into app
 * broadcasts and listener calls. initialize() must succeed before connect(), or connect() returns
 * false. When the link comes up, the connected listener runs and service discovery starts; a
 * successful discovery reaches the services listener. Each value read or pushed by the device is
 * then broadcast as hex text. The gatt and address fields are the shared state that connect,
 * disconnect and close move between.
 */
package com.android.pba.skinsteward.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙 GATT 连接控制：连接、发现服务、读写特征值。
 * 设备推送的数据以广播 "com.android.pba.ble.sucess"（extra "value"，特征值的十六进制文本）发出，
 * 连接状态以广播 "com.android.pba.ble.status"（extra "status"，BluetoothProfile.STATE_*）发出。
 */
@SuppressLint("NewApi")
public class GattController {

	public static final String ACTION_DATA = "com.android.pba.ble.sucess";
	public static final String ACTION_STATUS = "com.android.pba.ble.status";
	/** 通知开关描述符 Client Characteristic Configuration */
	private static final UUID CLIENT_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final String TAG = "GattController";

	private Context context;
	/**
	 * Null until initialize() succeeds; connect() refuses to run while it is null.
	 */
	private BluetoothAdapter adapter;
	/**
	 * The one live client. connect() replaces it when a different address is asked for, and
	 * close() clears it.
	 */
	private BluetoothGatt gatt;
	/**
	 * The last address given to connect(). It decides between reusing the client and opening a new
	 * one, and it is kept after close(); with gatt null, a new client is made anyway.
	 */
	private String address;

	private GattServicesListener servicesListener;
	private ConnectedListener connectedListener;
	private DisconnectedListener disconnectedListener;

	public interface GattServicesListener {
		void onServicesDiscovered(BluetoothGatt gatt);
	}

	public interface ConnectedListener {
		void onConnected(BluetoothGatt gatt);
	}

	public interface DisconnectedListener {
		void onDisconnected(BluetoothGatt gatt);
	}

	public GattController(Context context) {
		this.context = context;
	}

	/**
	 * Returns false on a device with no Bluetooth service or adapter.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null) {
			return false;
		}
		adapter = manager.getAdapter();
		return adapter != null;
	}

	/**
	 * 连接设备；同一地址已有连接时直接重连
	 */
	public boolean connect(String address) {
		if (adapter == null || address == null) {
			return false;
		}
		// For the same address the existing client reconnects instead of opening a second one; no
		// STATE_CONNECTING broadcast is sent on this path.
		if (gatt != null && address.equals(this.address)) {
			return gatt.connect();
		}
		// On Android, getRemoteDevice throws IllegalArgumentException for an address that is not a
		// valid MAC string.
		BluetoothDevice device = adapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		// The old client is closed before it is replaced, so it does not stay registered with the
		// stack.
		if (gatt != null) {
			gatt.close();
		}
		this.address = address;
		// autoConnect false makes a direct connection attempt; every result arrives in callback.
		gatt = device.connectGatt(context, false, callback);
		sendStatus(BluetoothProfile.STATE_CONNECTING);
		return gatt != null;
	}

	/**
	 * The client is kept so that connect() with the same address can reuse it; callback reports
	 * DISCONNECTED.
	 */
	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	public void close() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (gatt == null) {
			return null;
		}
		return gatt.getServices();
	}

	/**
	 * Two steps are needed: the local flag routes changes to onCharacteristicChanged, and the
	 * 0x2902 write tells the device to send them. Without the descriptor, only the local flag is
	 * set. Android runs one GATT operation at a time, so this write competes with any other
	 * pending read or write.
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (gatt == null || characteristic == null) {
			return;
		}
		gatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(CLIENT_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Sends the value the caller already set on the characteristic.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (gatt == null || characteristic == null) {
			return;
		}
		gatt.writeCharacteristic(characteristic);
	}

	public void setGattServicesListener(GattServicesListener listener) {
		this.servicesListener = listener;
	}

	/**
	 * Same field as setGattServicesListener.
	 */
	public void setServicesListener(GattServicesListener listener) {
		setGattServicesListener(listener);
	}

	public void setConnectedListener(ConnectedListener listener) {
		this.connectedListener = listener;
	}

	public void setDisconnectedListener(DisconnectedListener listener) {
		this.disconnectedListener = listener;
	}

	private void sendStatus(int status) {
		Intent intent = new Intent(ACTION_STATUS);
		intent.putExtra("status", status);
		context.sendBroadcast(intent);
	}

	/**
	 * Each byte becomes two lowercase digits, so {0x0A, (byte) 0xFF} gives "0aff". A null value
	 * sends nothing, and an empty array sends "".
	 */
	private void sendValue(byte[] value) {
		if (value == null) {
			return;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : value) {
			hex.append(String.format("%02x", b));
		}
		Intent intent = new Intent(ACTION_DATA);
		intent.putExtra("value", hex.toString());
		context.sendBroadcast(intent);
	}

	/**
	 * Android invokes these methods on a binder thread, so the listeners run off the main thread.
	 */
	private BluetoothGattCallback callback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.i(TAG, "onConnectionStateChange " + status + " -> " + newState);
			// Every state change is broadcast, failed ones included; the status code is only
			// logged.
			sendStatus(newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (connectedListener != null) {
					// The connected listener runs before discovery starts.
					connectedListener.onConnected(gatt);
				}
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (disconnectedListener != null) {
					disconnectedListener.onDisconnected(gatt);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On a failed discovery, nothing is reported.
			if (status == BluetoothGatt.GATT_SUCCESS && servicesListener != null) {
				servicesListener.onServicesDiscovered(gatt);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendValue(characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications use the same broadcast as reads, so receivers cannot tell the two
			// apart.
			sendValue(characteristic.getValue());
		}
	};
}
