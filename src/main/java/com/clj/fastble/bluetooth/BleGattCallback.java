/*
 * Extends the platform GATT callback with abstract connect-failure and connect-success hooks, and
 * requires subclasses to handle service discovery.
 */
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback extends BluetoothGattCallback {

    public abstract void onConnectFailure(BleException exception);

    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    @Override
    public abstract void onServicesDiscovered(final BluetoothGatt gatt, final int status);
}
