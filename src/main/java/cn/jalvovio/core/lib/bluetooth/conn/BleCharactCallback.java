/*
 * Result sink for BleConnector characteristic operations. onSuccess receives the characteristic
 * holding the value, and onFailure is shared with the descriptor callback through BleCallback.
 */
package cn.jalvovio.core.lib.bluetooth.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.jalvovio.core.lib.bluetooth.exception.BleException;

/**
 * characteristic 读、写、通知的结果回调
 */
public abstract class BleCharactCallback implements BleConnector.BleCallback {

    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    @Override
    public abstract void onFailure(BleException exception);
}
