/*
 * Starts service discovery; onServicesDiscovered reports success to the callback, and a refusal to
 * start or any error passed to onError reports an error.
 */
package com.alvalin.blecore.gatt;

import android.bluetooth.BluetoothGatt;

import com.alvalin.blecore.util.Callback;

class GattDiscoverServicesCommand extends GattCommand {
    private final Callback<Void> callback;

    GattDiscoverServicesCommand(Callback<Void> callback) {
        this.callback = callback;
    }

    @Override
    void execute(BluetoothGatt gatt) {
        // A refusal means no discovery callback will follow, so the error is reported at once.
        if (!gatt.discoverServices()) {
            onError(new RuntimeException("service discovery not started"));
        }
    }

    @Override
    void onServicesDiscovered() {
        callback.onSuccess(null);
    }

    @Override
    void onError(Throwable error) {
        callback.onError(error);
    }
}
