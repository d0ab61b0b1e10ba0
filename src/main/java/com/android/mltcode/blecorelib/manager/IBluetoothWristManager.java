/*
 * Entry point of the library: initialize it with a context and a listener, scan for bands with an
 * optional BluetoothDeviceFilter, get the IBleDevice to talk to one, and release it when done.
 */
package com.android.mltcode.blecorelib.manager;

import android.content.Context;

import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.scanner.BluetoothDeviceFilter;

public interface IBluetoothWristManager {
    IBleDevice getBleDevice();

    void initialize(Context context, InitializeListener listener);

    void release(Context context);

    void startWristScanner(WristScannerListener listener);

    void startWristScanner(BluetoothDeviceFilter filter, WristScannerListener listener);

    void stopWristScanner();
}
