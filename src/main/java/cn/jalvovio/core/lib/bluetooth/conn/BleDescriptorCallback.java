/*
 * Result sink for BleConnector descriptor operations. onSuccess receives the descriptor involved,
 * and onFailure is the BleCallback method shared with characteristic callbacks.
 */
package cn.jalvovio.core.lib.bluetooth.conn;

import android.bluetooth.BluetoothGattDescriptor;

import cn.jalvovio.core.lib.bluetooth.exception.BleException;

/**
 * descriptor 读、写、通知的结果回调
 */
public abstract class BleDescriptorCallback implements BleConnector.BleCallback {

    public abstract void onSuccess(BluetoothGattDescriptor descriptor);

    @Override
    public abstract void onFailure(BleException exception);
}
