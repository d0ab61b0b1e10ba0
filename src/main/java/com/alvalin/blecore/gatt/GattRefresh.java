/*
 * Calls the hidden refresh method on the given gatt through reflection and returns its boolean
 * result.
 */
package com.alvalin.blecore.gatt;

import android.bluetooth.BluetoothGatt;

import java.lang.reflect.Method;

/**
 * Clears the GATT cache through the hidden BluetoothGatt.refresh().
 */
class GattRefresh {
    static boolean refreshServices(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        // Any reflection failure, including a missing method, yields false instead of an
        // exception.
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            return (Boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            return false;
        }
    }
}
