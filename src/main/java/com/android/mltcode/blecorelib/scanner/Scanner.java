/*
 * A single shared BLE scanner. startScan stops any running scan, gets the LE scanner from the
 * default adapter, stores the filter and listener, and starts scanning with one ScanCallback. Each
 * result must pass the filter, if one is set, before it is wrapped as an ExtendedBluetoothDevice
 * for the listener. stopScan ends the scan, reports STOPPED and drops the listener, so a later
 * result or failure reaches no one.
 */
package com.android.mltcode.blecorelib.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.android.mltcode.blecorelib.listener.WristScannerListener;

/**
 * BLE 扫描，一次只有一个扫描
 */
public class Scanner {
    private static final Scanner instance = new Scanner();
    private BluetoothLeScanner leScanner;
    private WristScannerListener listener;
    private BluetoothDeviceFilter filter;

    /**
     * One callback object serves every scan, because stopScan must be given the same instance that
     * startScan used.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (listener != null && (filter == null || filter.accept(result))) {
                listener.onScanSuccess(new ExtendedBluetoothDevice(result));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (listener != null) {
                listener.onScanFailure("scan failed " + errorCode);
            }
        }
    };

    public static Scanner getInstance() {
        return instance;
    }

    public void startScan(BluetoothDeviceFilter filter, WristScannerListener listener) {
        // Stopping first keeps only one scan running and tells the old listener STOPPED before the
        // new listener is stored.
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter leaves leScanner null, so a later stopScan returns early.
        leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            if (listener != null) {
                listener.onScanFailure("bluetooth is off");
            }
            return;
        }
        // The listener and filter are stored only after a scanner is found, so a failed start
        // keeps none of them.
        this.listener = listener;
        this.filter = filter;
        leScanner.startScan(scanCallback);
        if (listener != null) {
            listener.onScannerStatus(WristScannerListener.ScannerStatus.SCANNING);
        }
    }

    public void stopScan() {
        // There is nothing to stop when no scan was started or the last start failed; in that case
        // no STOPPED is reported.
        if (leScanner == null) {
            return;
        }
        leScanner.stopScan(scanCallback);
        leScanner = null;
        if (listener != null) {
            listener.onScannerStatus(WristScannerListener.ScannerStatus.STOPPED);
        }
        listener = null;
    }
}
