/*
 * Saves one device to a private SharedPreferences file and reads it back; loadDevice returns null
 * until a device with an address has been saved.
 */
package com.alvalin.blecore.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the watch to connect to in the app's preferences; saving null forgets it.
 */
public class BluetoothLeDeviceStorage {
    private static final String PREFS = "alvalin_ble_device";
    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "address";

    public static void saveDevice(Context context, BluetoothLeDevice device) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (device == null) {
            // Null clears the whole file, so the next loadDevice returns null.
            editor.clear();
        } else {
            editor.putString(KEY_NAME, device.getName()).putString(KEY_ADDRESS, device.getAddress());
        }
        editor.apply();
    }

    public static BluetoothLeDevice loadDevice(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The presence of the address key alone decides; a missing name reads back as null.
        if (!prefs.contains(KEY_ADDRESS)) {
            return null;
        }
        return new BluetoothLeDevice(prefs.getString(KEY_NAME, null), prefs.getString(KEY_ADDRESS, ""));
    }
}
