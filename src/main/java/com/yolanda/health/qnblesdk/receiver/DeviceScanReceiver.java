/*
 * Receives scan broadcasts from the BLE scan service and turns them into discovery listener
 * callbacks, keeping a per-scan list of devices with at most one entry per MAC. A start action
 * carrying the SDK scan id clears the list and sets the scanning flag. It may also post stopScan
 * on the handler after the configured duration. Device-appear actions are filtered and reported
 * only while scanning. Stop and failure actions clear that state and cancel the timer. The config
 * reference is taken once at construction, while the unit-update action fetches the current config
 * again.
 */
package com.yolanda.health.qnblesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.yolanda.health.qnblesdk.convert.ConfigManager;
import com.yolanda.health.qnblesdk.listener.QNBleDeviceDiscoveryListener;
import com.yolanda.health.qnblesdk.out.DeviceManager2;
import com.yolanda.health.qnblesdk.out.QNBleBroadcastDevice;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNConfig;
import com.yolanda.health.qnblesdk.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描相关广播接收器
 */

public class DeviceScanReceiver extends BroadcastReceiver implements AdvertiseStatusCallback {
    private Handler handler;
    private QNBleDeviceDiscoveryListener listener;
    private Runnable stopScanTask;
    /**
     * True between a matching start action and a stop or failure action. Device-appear actions are
     * ignored while it is false.
     */
    private boolean scanning;
    /**
     * Devices seen in the current scan, kept unique by MAC through findDeviceIndex and
     * updateDevice. Cleared on start, stop and failure.
     */
    private List<QNBleDevice> devices;
    private QNConfig config;
    private Context context;

    public DeviceScanReceiver(@NonNull QNBleDeviceDiscoveryListener listener, @NonNull Handler handler, @NonNull Context context) {
        this.devices = new ArrayList<>();
        // Created once so that removeCallbacks cancels the exact instance that postDelayed
        // scheduled.
        stopScanTask = new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        };
        this.listener = listener;
        this.handler = handler;
        this.context = context;
        this.config = ConfigManager.getInstance().getConfig();
    }

    /**
     * Linear search by MAC that returns -1 when absent. Each stored device needs a non-null MAC
     * for the equals call.
     */
    private int findDeviceIndex(QNBleDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getMac().equals(device.getMac())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the index from findDeviceIndex. An existing entry is replaced so the list holds the
     * latest data; -1 appends.
     */
    private void updateDevice(QNBleDevice device, int index) {
        if (index > -1) {
            devices.set(index, device);
        } else {
            devices.add(device);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "action_start_scan"://开启扫描
                String scanIdStart = intent.getStringExtra("extra_scan_id");
                // Intents with any other scan id, or none, are ignored.
                if (scanIdStart != null && scanIdStart.equals("qn-sdk-scan")) {
                    scanning = true;
                    devices.clear();
                    listener.onStartScan();
                    // Any pending auto-stop from an earlier scan is cancelled before a new one may
                    // be scheduled.
                    handler.removeCallbacks(stopScanTask);
                    int duration = config == null ? 0 : config.getDuration();
                    // Duration 0 means no auto-stop. Any other value below 3000 ms, negatives
                    // included, is raised to 3000. For example, 1500 becomes 3000 while 8000
                    // stays.
                    if (duration != 0 && duration < 3 * 1000) {
                        duration = 3000;//如果有间隔时间,且时间太短,默认会取3s
                    }
                    if (duration != 0) {
                        handler.postDelayed(stopScanTask, duration);
                    }
                    AppLogger.debug("DeviceReceiver", "开始扫描，清除设备缓存");
                }
                break;
            case "action_device_appear"://获取扫描到的设备回调
                if (!scanning) {
                    return;
                }

                ScanResult scanResult = intent.getParcelableExtra("extra_device_appear");
                if (scanResult == null) {
                    AppLogger.logAndWrite("DeviceReceiver", "mDeviceReceiver--scanResult==null");
                    return;
                }
                // The device manager's template device decides whether the scan result is a
                // matching scale and builds the QNBleDevice from it.
                QNBleDevice tempDevice = DeviceManager2.getInstance().getDevice();
                if (!ScaleBleUtils.isQNScale(scanResult)) {
                    return;
                }
                if (!tempDevice.isMatchScale(scanResult)) {
                    return;
                }
                QNBleDevice device = tempDevice.getBleDevice(scanResult);
                int index = findDeviceIndex(device);

                if (config == null) {
                    AppLogger.logAndWrite("DeviceReceiver", "mDeviceReceiver--mQNConfig==null");
                    return;
                }
                // These three device types are also reported as broadcast devices. This happens
                // even when the duplicate and screen checks below drop the device.
                if (device.getDeviceType() == 120 || device.getDeviceType() == 122 || device.getDeviceType() == 121) {
                    QNBleBroadcastDevice broadScale = new QNBleBroadcastDevice();
                    broadScale.buildData(context, scanResult);
                    listener.onBroadcastDeviceDiscover(broadScale);
                }
                // With duplicates allowed, every sighting is reported and replaces the stored
                // entry. Otherwise only the first stored sighting of a MAC in this scan is
                // reported. When only-screen-on is set, screen-off devices are neither stored nor
                // reported, so a later screen-on sighting still counts as the first.
                if (config.isAllowDuplicates()) {
                    if (!config.isOnlyScreenOn() || device.isScreenOn()) {
                        updateDevice(device, index);
                        listener.onDeviceDiscover(device);
                    }
                } else {
                    if (index == -1) {
                        if (!config.isOnlyScreenOn() || device.isScreenOn()) {
                            updateDevice(device, index);
                            listener.onDeviceDiscover(device);
                        }
                    }
                }
                AppLogger.logAndWrite("DeviceReceiver","扫描到的设备：" + device.getMac() + "--" + device.getBluetoothName());
                break;
            case "action_stop_scan"://停止扫描
                String scanIdStop = intent.getStringExtra("extra_scan_id");
                if (scanIdStop != null && scanIdStop.equals("qn-sdk-scan")) {
                    devices.clear();
                    listener.onStopScan();
                    scanning = false;
                    handler.removeCallbacks(stopScanTask);
                    AppLogger.debug("DeviceReceiver","停止扫描，清除设备缓存");
                }
                break;
            // Resets the same state as a stop but never calls onStopScan. Fail type 6 is not
            // passed to the listener.
            case "action_scan_fail"://扫描失败
                scanning = false;
                devices.clear();
                handler.removeCallbacks(stopScanTask);//移除自动停止扫描的倒计时
                int failType = intent.getIntExtra("extra_scan_fail_type", 0);
                if (failType != 6) {
                    listener.onScanFail(failType);
                    AppLogger.notifyListener("DeviceReceiver", "扫描反馈码:" + failType);
                }
                break;
            // Advertises the current unit, converted to its broadcast form, to the scale named in
            // the extra. Nothing is sent when no config exists. The advertise result callbacks on
            // this receiver do nothing.
            case "ACTION_UPDATE_UNIT":
                QNBleBroadcastDevice scale = intent.getParcelableExtra("EXTRA_UPDATE_UNIT_DATA");
                QNConfig currentConfig = ConfigManager.getInstance().getConfig();
                if (currentConfig == null) {
                    return;
                }

                QNAdvertiseManager.getInstance(this).advertise(this.context, scale.getMac(), scale.getModeId(), UnitTransform.bleToBroadcast(currentConfig.getUnit()));
                break;
            default:

                break;
        }
    }

    /**
     * Run by the auto-stop task. It clears no local list or flag itself; the stop and failure
     * actions do that.
     */
    public void stopScan() {
        BleScanService.stopScan(context,"qn-sdk-scan");
        handler.removeCallbacks(stopScanTask);
    }

    @Override
    public void onStartSuccess() {

    }

    @Override
    public void onStartFailure() {

    }
}
