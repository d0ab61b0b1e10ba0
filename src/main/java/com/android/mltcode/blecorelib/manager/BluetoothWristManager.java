/*
 * The lazily created BluetoothWristManager singleton is the library's entry point. initialize
 * rejects a null context or a device without BLE support, reporting the reason to the listener or
 * to the log, and otherwise creates and initialises a BLEService. release tears that service down
 * and clears the singleton, so the next getInstance builds a new manager. getBleDevice returns the
 * separate BleDevice singleton, which release does not clear. Scanning is delegated to the Scanner
 * singleton.
 */
package com.android.mltcode.blecorelib.manager;

import android.content.Context;

import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.mltcode.blecorelib.scanner.Scanner;
import com.android.mltcode.blecorelib.utils.BluetoothUtil;
import com.android.mltcode.blecorelib.utils.DebugLogger;

public class BluetoothWristManager implements IBluetoothWristManager {

    public static final String TAG = "BluetoothWristManager";
    private BLEService mService;
    private static BluetoothWristManager instance;

    private BluetoothWristManager() {

    }

    /**
     * The instance is created on first call and again after release has cleared it.
     */
    public static BluetoothWristManager getInstance() {
        if (instance == null) {
            instance = new BluetoothWristManager();
        }
        return instance;
    }

    @Override
    public IBleDevice getBleDevice() {
        return BleDevice.getBleDevice();
    }

    InitializeListener listener;

    final String errorMsg_Context_Null = "Context is Null";
    final String errorMsg_Not_Support_BLE = "Not Support Ble";

    @Override
    public void initialize(Context context, InitializeListener listener) {
        // The listener is stored before validation, so it is kept even when initialization fails.
        this.listener = listener;

        if (context == null) {
            if (listener != null) {
                listener.onInitializeFailure(errorMsg_Context_Null);
            } else {
                DebugLogger.e(TAG, errorMsg_Context_Null);
            }
            return;
        }

        boolean isBleSupport = BluetoothUtil.ensureBLESupported(context);
        if (!isBleSupport) {
            if (listener != null) {
                listener.onInitializeFailure(errorMsg_Not_Support_BLE);
            } else {
                DebugLogger.e(TAG, errorMsg_Not_Support_BLE);
            }
            return;
        }

        // A successful initialize creates and initialises a new BLEService before reporting
        // success.
        mService = new BLEService();
        mService.init(context);

        if (listener != null) {
            listener.onInitializeSuccess();
        }
    }

    @Override
    public void release(Context context) {
        // With a null context nothing is released and the singleton is kept.
        if (context == null) {
            return;
        }

        if (mService != null) {
            mService.release();
            mService = null;
        }
        // Clearing the singleton means later getInstance calls return a new manager with no
        // service until initialize runs again.
        instance = null;
    }

    @Override
    public void startWristScanner(WristScannerListener listener) {
        // Scans with a null filter, delegating to the two-argument overload.
        startWristScanner(null, listener);
    }

    @Override
    public void startWristScanner(BluetoothDeviceFilter filter, WristScannerListener listener) {
        Scanner.getInstance().startScan(filter, listener);
    }

    @Override
    public void stopWristScanner() {
        Scanner.getInstance().stopScan();
    }
}
