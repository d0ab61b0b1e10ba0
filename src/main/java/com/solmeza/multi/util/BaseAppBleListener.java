/*
 * Gives every AppBleListener callback an empty body, so a listener can extend this class and
 * override only the events it handles. Events it does not override are dropped without effect.
 */
package com.solmeza.multi.util;

import android.bluetooth.BluetoothGatt;

import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.entity.BleDevice;

/**
 * AppBleListener with every callback empty; subclasses override only what they need.
 */
public class BaseAppBleListener implements AppBleListener {

    @Override
    public void onBlueToothError(int errorCode) {
    }

    @Override
    public void onInDfuMode(BleDevice dev) {
    }

    @Override
    public void onBLEConnecting(String deviceName) {
    }

    @Override
    public void onBLEConnected(BluetoothGatt gatt) {
    }

    @Override
    public void onServiceDiscover(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onBLEDisConnected(String deviceName) {
    }

    @Override
    public void onBLEConnectTimeOut() {
    }

    /**
     * Here the bytes whose send timed out are ignored; a subclass must override this to retry or
     * report them.
     */
    @Override
    public void onDataSendTimeOut(byte[] sendData) {
    }
}
