/*
 * Runs one shared BLE scan for several clients, each identified by a scan ID sent in a start or
 * stop command intent. The IDs form a set, and the scan keeps running while that set is non-empty.
 * It stops when the last ID is removed or when a scan fails. Every state change and every device
 * found goes out as a local broadcast; onBind returns null, so clients talk to the service only
 * through command intents and broadcasts.
 */
package com.dravanex.qnble.scanner;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.QNLogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 蓝牙扫描服务。多个使用者各用自己的扫描ID开始、停止扫描；还有使用者时扫描一直进行。
 * 扫描的开始、停止、失败和扫描到的设备都经本地广播发出：
 * action_start_scan / action_stop_scan（extra_scan_id），action_scan_fail（extra_scan_fail_type），
 * action_device_appear（extra_device_appear，ScanResult）。
 */
public class BleScanService extends Service {

    /**
     * onStartCommand ignores intents whose action is neither of these.
     */
    private static final String COMMAND_START_SCAN = "com.dravanex.qnble.scanner.START_SCAN";
    private static final String COMMAND_STOP_SCAN = "com.dravanex.qnble.scanner.STOP_SCAN";

    /**
     * A set, so starting twice with the same ID needs only one stop.
     */
    private final Set<String> scanIds = new HashSet<>();
    /**
     * Set while a scan is running and cleared when it stops, so it also serves as the scanning
     * flag.
     */
    private BluetoothLeScanner scanner;

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            // Results without a scan record are dropped, because the broadcast carries the raw
            // advertisement bytes.
            if (result.getScanRecord() == null) {
                return;
            }
            Intent intent = new Intent("action_device_appear");
            // Packs the device, RSSI and raw record bytes into this package's own ScanResult type
            // for the extra.
            intent.putExtra("extra_device_appear",
                    new ScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes()));
            LocalBroadcastManager.getInstance(BleScanService.this).sendBroadcast(intent);
        }

        @Override
        public void onScanFailed(int errorCode) {
            onScanFail(errorCode);
        }
    };

    public static boolean start(Context context) {
        try {
            // startService returns null when the service cannot be found and may throw when the
            // app is not allowed to start a service; both count as failure.
            return context.startService(new Intent(context, BleScanService.class)) != null;
        } catch (Exception e) {
            QNLogUtils.logAndWrite("BleScanService", "启动扫描服务失败:" + e);
            return false;
        }
    }

    public static void startScan(Context context, String scanId) {
        startScan(context, scanId, false);
    }

    /**
     * @param notCheckGps 为true时不检查定位是否打开
     */
    public static void startScan(Context context, String scanId, boolean notCheckGps) {
        Intent intent = new Intent(context, BleScanService.class);
        intent.setAction(COMMAND_START_SCAN);
        intent.putExtra("extra_scan_id", scanId);
        intent.putExtra("extra_not_check_gps", notCheckGps);
        // The command is handled in onStartCommand, so the first command also creates the service.
        context.startService(intent);
    }

    public static void stopScan(Context context, String scanId) {
        Intent intent = new Intent(context, BleScanService.class);
        intent.setAction(COMMAND_STOP_SCAN);
        intent.putExtra("extra_scan_id", scanId);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            // Not sticky: if the process is killed, the service is not restarted with a null
            // intent and the scan does not resume.
            return START_NOT_STICKY;
        }
        String scanId = intent.getStringExtra("extra_scan_id");
        if (COMMAND_START_SCAN.equals(intent.getAction())) {
            // A closed location setting is only logged; the scan still starts.
            if (!intent.getBooleanExtra("extra_not_check_gps", false)
                    && !com.dravanex.qnble.utils.BleUtils.isLocationOpen(this)) {
                QNLogUtils.logAndWrite("BleScanService", "定位未打开，可能扫描不到设备");
            }
            // The ID is recorded and announced only when the scan is running. After a failed start
            // the set is unchanged, and action_scan_fail has been sent instead.
            if (startLeScan()) {
                scanIds.add(scanId);
                sendScanBroadcast("action_start_scan", scanId);
            }
        } else if (COMMAND_STOP_SCAN.equals(intent.getAction())) {
            if (scanIds.remove(scanId)) {
                sendScanBroadcast("action_stop_scan", scanId);
            }
            // Checked even when the ID was not in the set, so a stray stop with no clients left
            // still makes sure the scan is off.
            if (scanIds.isEmpty()) {
                stopLeScan();
            }
        }
        return START_NOT_STICKY;
    }

    private boolean startLeScan() {
        if (scanner != null) {
            // Already scanning: a new client joins the running scan with its existing settings.
            return true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter gives no scanner, which ends as a scan failure with the
        // internal-error code.
        BluetoothLeScanner leScanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            onScanFail(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return false;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanConfigManager.getInstance().getConfig().getScanMode())
                .build();
        // No filters are given, so every advertising device is reported and each client must pick
        // out its own.
        leScanner.startScan(null, settings, scanCallback);
        scanner = leScanner;
        return true;
    }

    private void stopLeScan() {
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                QNLogUtils.logAndWrite("BleScanService", "停止扫描失败:" + e);
            }
            // Cleared even when stopScan threw, so the next start issues a fresh scan.
            scanner = null;
        }
    }

    private void onScanFail(int errorCode) {
        QNLogUtils.logAndWrite("BleScanService", "扫描失败:" + errorCode);
        stopLeScan();
        // A failure ends the scan for every client at once; each must send a new start command.
        scanIds.clear();
        Intent intent = new Intent("action_scan_fail");
        intent.putExtra("extra_scan_fail_type", errorCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendScanBroadcast(String action, String scanId) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_scan_id", scanId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        stopLeScan();
        super.onDestroy();
    }
}
