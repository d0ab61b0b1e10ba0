package com.alvalin.blecore.gatt;

import android.bluetooth.BluetoothGatt;

/**
 * One GATT operation run by GattConnection; it runs alone, and the matching GATT callback ends it.
 */
abstract class GattCommand {
    /**
     * If the operation cannot start, this must call onError itself, because no GATT callback will
     * follow.
     */
    abstract void execute(BluetoothGatt gatt);

    void onRead(byte[] value) {
    }

    void onWrite() {
    }

    void onDescriptorWrite() {
    }

    void onServicesDiscovered() {
    }

    abstract void onError(Throwable error);
}
