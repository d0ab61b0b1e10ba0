/*
 * Counts distinct device addresses seen while scanning; once the count reaches the limit it clears
 * the count, stops the scanner and restarts Bluetooth. A state-change receiver, registered by
 * start, clears the recovery flag when the adapter reports STATE_ON. While the flag is set,
 * scanned devices are not counted and no second restart is started.
 */
package cn.lorrovel.bluetoothle.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.lorrovel.bluetoothle.BluetoothLeApp;

import java.util.HashSet;
import java.util.Set;

/**
 * 扫描到过多不同设备时系统蓝牙栈会崩溃：记录扫描到的设备地址，接近上限时停止扫描并重启蓝牙，
 * 蓝牙重新打开之前为恢复中
 */
class BluetoothCrashResolver {
    private static final String TAG = "BluetoothCrashResolver";
    /**
     * 系统蓝牙栈可记录的设备数上限（1990），留出余量
     */
    private static final int MAX_DISTINCT_DEVICES = 1900;

    private final Context context;
    private final Set<String> distinctAddresses = new HashSet<>();
    /**
     * volatile so the receiver's reset is seen by callers of notifyScannedDevice on other threads.
     */
    private volatile boolean recoveryInProgress = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON && recoveryInProgress) {
                if (BluetoothLeApp.isDebugEnable()) Log.i(TAG, "Bluetooth recovered");
                recoveryInProgress = false;
            }
        }
    };

    BluetoothCrashResolver(Context context) {
        // The application context is kept, so the registered receiver doesn't hold on to the
        // caller's context.
        this.context = context.getApplicationContext();
    }

    void start() {
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    boolean isRecoveryInProgress() {
        return recoveryInProgress;
    }

    void notifyScannedDevice(BluetoothDevice device, DeviceScanner scanner) {
        if (device == null || recoveryInProgress) {
            return;
        }
        synchronized (distinctAddresses) {
            distinctAddresses.add(device.getAddress());
            // Repeated addresses don't grow the set; with a limit of 1900, the 1900th distinct
            // address triggers the restart.
            if (distinctAddresses.size() < MAX_DISTINCT_DEVICES) {
                return;
            }
            distinctAddresses.clear();
        }
        if (BluetoothLeApp.isDebugEnable()) Log.w(TAG, "Too many devices, restart bluetooth");
        // Set before stopping and restarting, so scan results that arrive meanwhile are ignored
        // until the adapter is back on.
        recoveryInProgress = true;
        scanner.stop();
        BluetoothLeApp.restartBluetooth();
    }
}
