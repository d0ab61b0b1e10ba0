/*
 * Reads one characteristic and passes the bytes to the ReadCallback, or an error when the read
 * can't start or fails; sn only labels the error message. With a null callback both outcomes do
 * nothing.
 */
package com.alvalin.blecore.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class GattReadCommand extends GattCommand {
    private final BluetoothGattCharacteristic characteristic;
    private final ReadCallback callback;
    private final String sn;

    GattReadCommand(BluetoothGattCharacteristic characteristic, ReadCallback callback, String sn) {
        this.characteristic = characteristic;
        this.callback = callback;
        this.sn = sn;
    }

    @Override
    void execute(BluetoothGatt gatt) {
        if (!gatt.readCharacteristic(characteristic)) {
            onError(new RuntimeException("read of " + sn + " not started"));
        }
    }

    @Override
    void onRead(byte[] value) {
        if (callback != null) {
            // The boolean that onSuccess returns is not used here.
            callback.onSuccess(value);
        }
    }

    @Override
    void onError(Throwable error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
