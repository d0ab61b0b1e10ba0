/*
 * Declares Bluetooth LE operations addressed by device MAC string: scanning with or without
 * auto-connect, connecting, Bluetooth on/off, MTU, notifications, reads and writes. Scan, read,
 * write and subscription outcomes return through the listener objects passed in. Their success and
 * failure hooks default to empty bodies, and only onScanResult, onReadSuccess and onReceiveData
 * must be overridden.
 */
package com.ixlevia.ble.operator;

import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.ble.callback.OnReadCharacterListener;
import com.ixlevia.ble.callback.OnScanListener;
import com.ixlevia.ble.callback.OnSubscribeListener;
import com.ixlevia.ble.callback.OnUnSubscribeListener;
import com.ixlevia.ble.callback.OnWriteCharacterListener;

/**
 * Bluetooth operations that BleOperatorManager hands on
 *
 */
public interface IBleOperator {

    /**
     * serviceUUIDs is varargs, so a caller may pass none.
     */
    void scanDevice(OnScanListener listener, int scanTimeOut, String... serviceUUIDs);

    void stopScan();

    void scanAndConnect(int scanTimeOut, String nameRegex);

    void scanAndConnect(String nameRegex);

    void connect(String mac);

    void disConnect(String mac);

    boolean isConnected(String mac);

    boolean isSupportBle();

    boolean isBluetoothOpened();

    void openBluetooth();

    void closeBluetooth();

    void setMTU(String mac, int mtu);

    void setConnectListener(OnConnectListener listener);

    /**
     * Each notification call comes in two forms, one without a listener and one with it.
     */
    void unsubscribeNotification(String mac, String serviceUUID, String characteristicID);

    void unsubscribeNotification(String mac, String serviceUUID, String characteristicID, OnUnSubscribeListener listener);

    void subscribeNotification(String mac, String serviceUUID, String characteristicID);

    void subscribeNotification(String mac, String serviceUUID, String characteristicID, OnSubscribeListener listener);

    void read(String macAddress, String serviceUUID, String characteristicID, OnReadCharacterListener listener);

    void write(String macAddress, String serviceUUID, String characteristicID, byte[] data, OnWriteCharacterListener listener);

    void cancelConnect(String macAddress);
}
