/*
 * Scanner reports each accepted device, a failure text such as "bluetooth is off", and each change
 * between SCANNING and STOPPED.
 */
package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.scanner.ExtendedBluetoothDevice;

/**
 * 扫描结果
 */
public interface WristScannerListener {
    enum ScannerStatus {
        SCANNING, STOPPED
    }

    void onScanSuccess(ExtendedBluetoothDevice device);

    void onScanFailure(String status);

    void onScannerStatus(ScannerStatus scannerStatus);
}
