/*
 * Returns the local Bluetooth adapter from BluetoothManager when it has one, otherwise the default
 * adapter, which is itself null on a device without Bluetooth.
 */
package com.cyrevo.sdk.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * 取得本机蓝牙适配器：优先 BluetoothManager，取不到时用默认适配器。
 */
public class BluetoothAdapterGetter {

    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null && manager.getAdapter() != null) {
            return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }
}
