/*
 * Looks up devices bonded with the system Bluetooth adapter, and removes a bond through a hidden
 * platform method.
 */
package com.solmeza.multi.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统已配对设备
 */
public class PairedDeviceUtils {

    /**
     * Copies the bonded set into a new list, so the result is empty, not null, when there is no
     * adapter or no bonded set.
     */
    public static List<BluetoothDevice> getAllPairedDevices() {
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            list.addAll(adapter.getBondedDevices());
        }
        return list;
    }

    public static BluetoothDevice getPairedDeviceByMacAddress(String address) {
        for (BluetoothDevice device : getAllPairedDevices()) {
            // Matching ignores case, so aa:bb and AA:BB forms of an address both match; a null
            // address matches nothing.
            if (device.getAddress().equalsIgnoreCase(address)) {
                return device;
            }
        }
        return null;
    }

    /**
     * BluetoothDevice.removeBond is hidden, so it is reached through reflection.
     */
    public static boolean removeBondState(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond");
            // Any failure, including a missing method, a thrown exception or a null device, is
            // logged and reported as false.
            return (Boolean) method.invoke(device);
        } catch (Exception e) {
            DebugLog.d("removeBond failed: " + e);
            return false;
        }
    }
}
