/*
 * Copies one scan result into public fields and adds a shortcut that connects the shared BleDevice
 * to that device.
 */
package com.android.mltcode.blecorelib.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.android.mltcode.blecorelib.manager.BleDevice;

/**
 * 扫描到的手环
 */
public class ExtendedBluetoothDevice {
    public BluetoothDevice device;
    public String name;
    public int rssi;
    public boolean isBonded;

    public ExtendedBluetoothDevice(ScanResult result) {
        device = result.getDevice();
        // The name comes from the advertisement and stays null when the result has no scan record.
        name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        rssi = result.getRssi();
        // The bond state is read once, at construction, and is not updated afterward.
        isBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public void connect() {
        BleDevice.getBleDevice().connect(device);
    }
}
