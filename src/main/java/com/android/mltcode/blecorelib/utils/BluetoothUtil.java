/*
 * Tells whether the phone declares BLE support, using the package manager's system feature list.
 */
package com.android.mltcode.blecorelib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class BluetoothUtil {
    public static boolean ensureBLESupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
