package com.sinocare.domain;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the Sinocare glucose SDK's (no registry serves it) search result.
 */
public class BlueToothInfo {
    private final BluetoothDevice device;
    private final int rssi;

    public BlueToothInfo(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
