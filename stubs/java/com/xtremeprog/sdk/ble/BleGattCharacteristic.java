package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Stand-in for the xtremeprog BLE SDK's BleGattCharacteristic (no registry serves the SDK): a
 * characteristic of a connected device.
 */
public class BleGattCharacteristic {

    final BluetoothGattCharacteristic characteristic;

    BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public UUID getUuid() {
        return characteristic.getUuid();
    }
}
