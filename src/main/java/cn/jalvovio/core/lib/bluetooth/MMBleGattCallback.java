/*
 * Extends the platform BluetoothGattCallback, which arrived in API 18, with abstract connect
 * success and failure hooks that subclasses must implement.
 */
package cn.jalvovio.core.lib.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import cn.jalvovio.core.lib.bluetooth.exception.BleException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class MMBleGattCallback extends BluetoothGattCallback {

    public abstract void onConnectSuccess(BluetoothGatt gatt,int status);

    public abstract void onConnectFailure(BleException exception);

    /**
     * Redeclared abstract so every subclass has to handle service discovery, instead of inheriting
     * the platform's empty default.
     */
    @Override
    public abstract void onServicesDiscovered(BluetoothGatt gatt,int status);

}
