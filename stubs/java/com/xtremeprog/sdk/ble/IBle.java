package com.xtremeprog.sdk.ble;

import java.util.List;

/**
 * Stand-in for the xtremeprog BLE SDK's IBle (no registry serves the SDK): scanning for and
 * talking to devices by address. Results come as BleService's broadcasts.
 */
public interface IBle {

    void startScan();

    void stopScan();

    boolean requestConnect(String address);

    void disconnect(String address);

    /** Disconnects and releases the connection. */
    void close(String address);

    /** The services found on the device; empty until they are discovered. */
    List<BleGattService> getServices(String address);

    boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);

    boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

    boolean requestStopNotification(String address, BleGattCharacteristic characteristic);
}
