/*
 * Callback interface for Bluetooth link events: errors, a device found in DFU mode, connecting,
 * connected, services found, disconnecting, and timeouts of a connection or of a sent packet.
 */
package com.solmeza.multi.ble;

import android.bluetooth.BluetoothGatt;

import com.solmeza.multi.entity.BleDevice;

/**
 * 蓝牙连接状态的回调，由 BleManager 在主线程通知
 */
public interface AppBleListener {

    void onBlueToothError(int errorCode);

    void onInDfuMode(BleDevice dev);

    void onBLEConnecting(String deviceName);

    void onBLEConnected(BluetoothGatt gatt);

    void onServiceDiscover(BluetoothGatt gatt, int status);

    void onBLEDisConnected(String deviceName);

    void onBLEConnectTimeOut();

    void onDataSendTimeOut(byte[] sendData);
}
