/*
 * Wraps one Android BluetoothGattCharacteristic. The constructor and getGattCharacteristic are
 * package-private, so only this package creates or unwraps it. Callers get the UUID, the property
 * bits and setValue, which returns the platform's result.
 */
package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * 设备的一个特征
 */
public class BleGattCharacteristic {
    private final BluetoothGattCharacteristic characteristic;

    BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    BluetoothGattCharacteristic getGattCharacteristic() {
        return characteristic;
    }

    public UUID getUuid() {
        return characteristic.getUuid();
    }

    public int getProperties() {
        return characteristic.getProperties();
    }

    public boolean setValue(byte[] value) {
        return characteristic.setValue(value);
    }
}
