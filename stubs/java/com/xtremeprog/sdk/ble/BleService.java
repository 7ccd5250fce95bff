package com.xtremeprog.sdk.ble;

import android.app.Service;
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
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the xtremeprog BLE SDK's BleService (no registry serves the SDK): a bound service
 * whose IBle works through the platform's Bluetooth LE API and reports by broadcast. A device is
 * found only when the platform's adapter reports one, so none is found unless one is given to it.
 */
public class BleService extends Service {

    public static final String BLE_NOT_SUPPORTED = "com.xtremeprog.sdk.ble.not_supported";
    public static final String BLE_NO_BT_ADAPTER = "com.xtremeprog.sdk.ble.no_bt_adapter";
    public static final String BLE_DEVICE_FOUND = "com.xtremeprog.sdk.ble.device_found";
    public static final String BLE_GATT_CONNECTED = "com.xtremeprog.sdk.ble.gatt_connected";
    public static final String BLE_GATT_DISCONNECTED = "com.xtremeprog.sdk.ble.gatt_disconnected";
    public static final String BLE_SERVICE_DISCOVERED = "com.xtremeprog.sdk.ble.service_discovered";
    public static final String BLE_CHARACTERISTIC_READ = "com.xtremeprog.sdk.ble.characteristic_read";
    public static final String BLE_CHARACTERISTIC_CHANGED = "com.xtremeprog.sdk.ble.characteristic_changed";

    public static final String EXTRA_DEVICE = "DEVICE";
    public static final String EXTRA_RSSI = "RSSI";
    public static final String EXTRA_SCAN_RECORD = "SCAN_RECORD";
    public static final String EXTRA_ADDR = "ADDRESS";
    public static final String EXTRA_VALUE = "VALUE";

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    /**
     * Only the platform's own Bluetooth LE API backs IBle in this stub; the SDK chooses among
     * several vendor Bluetooth stacks when the service is created.
     */
    private final AndroidBle ble = new AndroidBle();
    private BluetoothAdapter adapter;

    public class LocalBinder extends Binder {

        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * The filter covers only the actions this stub sends; the SDK also broadcasts others, such as
     * failed requests and characteristic writes.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLE_NOT_SUPPORTED);
        filter.addAction(BLE_NO_BT_ADAPTER);
        filter.addAction(BLE_DEVICE_FOUND);
        filter.addAction(BLE_GATT_CONNECTED);
        filter.addAction(BLE_GATT_DISCONNECTED);
        filter.addAction(BLE_SERVICE_DISCOVERED);
        filter.addAction(BLE_CHARACTERISTIC_READ);
        filter.addAction(BLE_CHARACTERISTIC_CHANGED);
        return filter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            broadcast(new Intent(BLE_NOT_SUPPORTED));
        } else if (adapter == null) {
            broadcast(new Intent(BLE_NO_BT_ADAPTER));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public IBle getBle() {
        return ble;
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcast(String action, String address, byte[] value) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDR, address);
        if (value != null) {
            intent.putExtra(EXTRA_VALUE, value);
        }
        broadcast(intent);
    }

    private class AndroidBle implements IBle {

        private final Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();

        private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Intent intent = new Intent(BLE_DEVICE_FOUND);
                intent.putExtra(EXTRA_DEVICE, device);
                intent.putExtra(EXTRA_RSSI, rssi);
                intent.putExtra(EXTRA_SCAN_RECORD, scanRecord);
                broadcast(intent);
            }
        };

        private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                String address = gatt.getDevice().getAddress();
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    broadcast(BLE_GATT_CONNECTED, address, null);
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    broadcast(BLE_GATT_DISCONNECTED, address, null);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                broadcast(BLE_SERVICE_DISCOVERED, gatt.getDevice().getAddress(), null);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                    int status) {
                // A failed read broadcasts nothing here, so a caller waiting for
                // BLE_CHARACTERISTIC_READ hears nothing back; the SDK reports failed requests by
                // broadcast.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcast(BLE_CHARACTERISTIC_READ, gatt.getDevice().getAddress(), characteristic.getValue());
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                broadcast(BLE_CHARACTERISTIC_CHANGED, gatt.getDevice().getAddress(), characteristic.getValue());
            }
        };

        @Override
        public void startScan() {
            if (adapter != null) {
                adapter.startLeScan(scanCallback);
            }
        }

        @Override
        public void stopScan() {
            if (adapter != null) {
                adapter.stopLeScan(scanCallback);
            }
        }

        @Override
        public boolean requestConnect(String address) {
            if (adapter == null || address == null) {
                return false;
            }
            BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(BleService.this, false, gattCallback);
            if (gatt == null) {
                return false;
            }
            gatts.put(address, gatt);
            return true;
        }

        @Override
        public void disconnect(String address) {
            BluetoothGatt gatt = gatts.get(address);
            if (gatt != null) {
                gatt.disconnect();
            }
        }

        @Override
        public void close(String address) {
            BluetoothGatt gatt = gatts.remove(address);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        @Override
        public List<BleGattService> getServices(String address) {
            List<BleGattService> services = new ArrayList<BleGattService>();
            BluetoothGatt gatt = gatts.get(address);
            if (gatt != null) {
                for (BluetoothGattService service : gatt.getServices()) {
                    services.add(new BleGattService(service));
                }
            }
            return services;
        }

        @Override
        public boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic) {
            BluetoothGatt gatt = gatts.get(address);
            // Requests go straight to the platform with no queue, so a read or descriptor write
            // made while another GATT operation is pending can return false; the SDK queues its
            // requests and runs them one at a time.
            return gatt != null && characteristic != null && gatt.readCharacteristic(characteristic.characteristic);
        }

        @Override
        public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
            return setNotification(address, characteristic, true);
        }

        @Override
        public boolean requestStopNotification(String address, BleGattCharacteristic characteristic) {
            return setNotification(address, characteristic, false);
        }

        /** Turns notification on or off locally and, through its client configuration, on the device. */
        private boolean setNotification(String address, BleGattCharacteristic characteristic, boolean enable) {
            BluetoothGatt gatt = gatts.get(address);
            if (gatt == null || characteristic == null
                    || !gatt.setCharacteristicNotification(characteristic.characteristic, enable)) {
                return false;
            }
            BluetoothGattDescriptor descriptor = characteristic.characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor == null) {
                return true;
            }
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
    }
}
