/*
 * Writes one byte array to a characteristic and reports success from the write callback, or an
 * error when the write can't start or fails; sn labels the log line and the error. When debug is
 * set the bytes are logged as hex before writing. With a null callback both outcomes do nothing.
 */
package com.alvalin.blecore.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.alvalin.blecore.util.ByteUtils;
import com.alvalin.blecore.util.Callback;
import com.alvalin.protocal.utils.Logger;

class GattWriteCommand extends GattCommand {
    private final BluetoothGattCharacteristic characteristic;
    private final byte[] value;
    private final Callback<Void> callback;
    private final boolean debug;
    private final String sn;

    GattWriteCommand(BluetoothGattCharacteristic characteristic, byte[] value, Callback<Void> callback,
            boolean debug, String sn) {
        this.characteristic = characteristic;
        this.value = value;
        this.callback = callback;
        this.debug = debug;
        this.sn = sn;
    }

    @Override
    void execute(BluetoothGatt gatt) {
        if (debug) {
            Logger.i("GattWriteCommand", sn + " -> " + ByteUtils.bytesToHex(value));
        }
        // The value is stored on the characteristic object just before the write starts, so it is
        // what writeCharacteristic sends.
        characteristic.setValue(value);
        // A write that won't start produces no write callback, so the error is reported here.
        if (!gatt.writeCharacteristic(characteristic)) {
            onError(new RuntimeException("write of " + sn + " not started"));
        }
    }

    @Override
    void onWrite() {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    void onError(Throwable error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
