/*
 * Sets the local notification flag, then writes the configuration descriptor. The callback hears
 * success from the descriptor-write callback, and an error when the local call is refused, the
 * descriptor is missing or the write won't start. With a null callback all outcomes do nothing.
 */
package com.alvalin.blecore.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.alvalin.blecore.util.Callback;

import java.util.UUID;

/**
 * Turns notifications of a characteristic on or off, locally and in its 0x2902 descriptor.
 */
class GattSetNotificationCommand extends GattCommand {
    /**
     * The standard Client Characteristic Configuration descriptor UUID.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGattCharacteristic characteristic;
    private final boolean enable;
    private final Callback<Void> callback;

    GattSetNotificationCommand(BluetoothGattCharacteristic characteristic, boolean enable, Callback<Void> callback) {
        this.characteristic = characteristic;
        this.enable = enable;
        this.callback = callback;
    }

    @Override
    void execute(BluetoothGatt gatt) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // The local flag is set before the descriptor is checked, so a missing descriptor still
        // leaves local notifications changed.
        if (!gatt.setCharacteristicNotification(characteristic, enable) || descriptor == null) {
            onError(new RuntimeException("notification of " + characteristic.getUuid() + " not set"));
            return;
        }
        // Enabling always writes the notification value, not the indication value, whatever the
        // characteristic supports.
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // A write that won't start produces no descriptor callback, so the error is reported here.
        if (!gatt.writeDescriptor(descriptor)) {
            onError(new RuntimeException("descriptor of " + characteristic.getUuid() + " not written"));
        }
    }

    @Override
    void onDescriptorWrite() {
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
