/*
 * Runs one BLE scan at a time through a process-wide singleton, optionally filtered to one service
 * UUID, and passes each result to every registered listener as a new BleDevice. init should be
 * called first with a Context; without it the adapter comes lazily from the default adapter and
 * the BLE feature check is skipped. A started scan arms a main-thread timer that calls stopScan,
 * which clears the scanning flag, stops the system scan and sends onFinish to all listeners. An
 * explicit stop or a scan failure takes the same path.
 */
package com.solmeza.multi.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.solmeza.multi.entity.BleDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按服务 UUID 扫描手环；每个结果交给所有监听者，扫描时间到或停止时通知 onFinish
 */
public class BleScanTool {

    public interface ScanDeviceListener {
        void onFind(BleDevice device);

        void onFinish();
    }

    private static BleScanTool instance;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener can add or remove listeners from inside onFind or onFinish
     * while the loop walks a snapshot.
     */
    private final CopyOnWriteArrayList<ScanDeviceListener> listeners = new CopyOnWriteArrayList<ScanDeviceListener>();

    /**
     * Kept as one instance so that removeCallbacks cancels exactly the timer that
     * scanLeDeviceByService posted.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleDevice device = new BleDevice();
            device.mDeviceAddress = result.getDevice().getAddress();
            // Prefers the name from the advertisement record and falls back to the device's cached
            // name, which can itself be null.
            device.mDeviceName = result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null
                    ? result.getScanRecord().getDeviceName() : result.getDevice().getName();
            device.mRssi = result.getRssi();
            // A new BleDevice is built for each result, so a device that keeps advertising reaches
            // listeners many times; removing duplicates is left to them.
            for (ScanDeviceListener listener : listeners) {
                listener.onFind(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            DebugLog.d("scan failed: " + errorCode);
            // A failed start ends through stopScan, so listeners still get onFinish and the flag
            // is cleared for the next scan.
            stopScan();
        }
    };

    public static synchronized BleScanTool getInstance() {
        if (instance == null) {
            instance = new BleScanTool();
        }
        return instance;
    }

    private BleScanTool() {
    }

    public void init(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    public boolean isSupportBLE() {
        if (getBluetoothAdapter() == null) {
            return false;
        }
        // Without a Context from init the feature cannot be checked, so having an adapter alone
        // counts as support.
        return context == null || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOpen() {
        return getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled();
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Starts (enable) or stops a scan for devices offering the service; a started scan stops
     * by itself after time ms.
     */
    public void scanLeDeviceByService(boolean enable, UUID serviceUuid, long time) {
        if (!enable) {
            stopScan();
            return;
        }
        // Returns without any callback when a scan already runs, when Bluetooth is off, or (below)
        // when there is no scanner; listeners get no onFinish in these cases.
        if (scanning || !isBluetoothOpen()) {
            return;
        }
        BluetoothLeScanner scanner = getBluetoothAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        // A null UUID gives an empty filter list, which reports every advertising device.
        List<ScanFilter> filters = serviceUuid == null ? new ArrayList<ScanFilter>()
                : Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid)).build());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // scanning is raised before startScan so that stopScan, whether called by the timer or by
        // onScanFailed, finds a scan to tear down.
        scanning = true;
        scanner.startScan(filters, settings, scanCallback);
        // The timeout is in milliseconds from here; for example, time 10000 ends the scan ten
        // seconds later unless it is stopped first.
        handler.postDelayed(stopRunnable, time);
    }

    private void stopScan() {
        // The timer is cancelled before the flag check, so a pending timeout never fires after any
        // call to stopScan.
        handler.removeCallbacks(stopRunnable);
        if (!scanning) {
            return;
        }
        scanning = false;
        // With Bluetooth off there is no scanner to stop, so only the flag is cleared; listeners
        // are still told the scan finished.
        BluetoothLeScanner scanner = isBluetoothOpen() ? getBluetoothAdapter().getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        for (ScanDeviceListener listener : listeners) {
            listener.onFinish();
        }
    }

    /**
     * Bluetooth was switched off: a running scan is over.
     */
    public void reset() {
        // Unlike stopScan, this neither stops the system scanner nor sends onFinish; it only
        // forgets the scan so the next start is accepted.
        handler.removeCallbacks(stopRunnable);
        scanning = false;
    }

    public void addScanDeviceListener(ScanDeviceListener listener) {
        // Null and already registered listeners are ignored, so each listener hears each event
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeScanDeviceListener(ScanDeviceListener listener) {
        listeners.remove(listener);
    }

    public void clearScanDeviceListener() {
        listeners.clear();
    }
}
