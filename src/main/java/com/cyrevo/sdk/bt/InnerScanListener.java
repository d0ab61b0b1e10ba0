/*
 * Scan callbacks: its start, each device found, and the finishing device.
 */
package com.cyrevo.sdk.bt;

import android.bluetooth.BluetoothDevice;

public interface InnerScanListener {

    void scanStart();

    void scanFinished(BluetoothDevice device);

    void scanDevice(BluetoothDevice device);
}
