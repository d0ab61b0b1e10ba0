/*
 * Describes a connection failure, carrying the BluetoothGatt and its GATT status. It uses code 201
 * like GattException, so the subclass type, not the code, tells the two apart.
 */
package cn.jalvovio.core.lib.bluetooth.exception;

import android.bluetooth.BluetoothGatt;

/**
 * describe： 连接异常
 *
 */
public class ConnectException extends BleException {

    private BluetoothGatt bluetoothGatt;
    private int gattStatus;

    public ConnectException(BluetoothGatt bluetoothGatt, int gattStatus) {
        super(201, "Gatt Exception Occurred! ");
        this.bluetoothGatt = bluetoothGatt;
        this.gattStatus = gattStatus;
    }

    @Override
    public String toString() {
        return "ConnectException{gattStatus=" + gattStatus + ", bluetoothGatt=" + bluetoothGatt + "} " + super.toString();
    }
}
