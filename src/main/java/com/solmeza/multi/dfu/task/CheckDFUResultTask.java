/*
 * Runs one scan for SCAN_TIME_MS through ScanDeviceState and waits for the first device with the
 * stored address. isDoing guards every path: start ignores calls while a check runs, and both
 * listener callbacks return at once when none is running, so only the first of a match, the scan
 * end or stop counts. finished clears the flag and stops the scan before the result is delivered.
 */
package com.solmeza.multi.dfu.task;

import com.solmeza.multi.dfu.utils.DFULog;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.util.BleScanTool;

/**
 * After the transfer, looks for the device again: back under its own name means the new firmware
 * runs, still a boot-loader means it stayed in DFU mode, not found means its state is unknown.
 */
public class CheckDFUResultTask {

    private static final long SCAN_TIME_MS = 10 * 1000;

    public interface IResult {
        void onDeviceInNormalState();

        void onDeviceInDfuState();

        void onCannotCheckDeviceStatus();
    }

    private IResult iResult;
    private String mMacAddress;
    private boolean isDoing = false;

    private BleScanTool.ScanDeviceListener mScanListener = new BleScanTool.ScanDeviceListener() {
        @Override
        public void onFind(BleDevice device) {
            // Other devices and devices with no address are skipped; letter case in the address is
            // ignored.
            if (!isDoing || device.mDeviceAddress == null || !device.mDeviceAddress.equalsIgnoreCase(mMacAddress)) {
                return;
            }
            IResult result = iResult;
            // Stops the scan before reporting, so a later scan result or the scan end cannot
            // report a second time.
            finished();
            if (ScanDeviceState.isInDfuMode(device)) {
                DFULog.e("IDO_BLE_DFU", "[CheckDFUResultTask] device still in dfu mode");
                result.onDeviceInDfuState();
            } else {
                DFULog.i("IDO_BLE_DFU", "[CheckDFUResultTask] device in normal mode");
                result.onDeviceInNormalState();
            }
        }

        @Override
        public void onFinish() {
            if (!isDoing) {
                return;
            }
            IResult result = iResult;
            finished();
            DFULog.e("IDO_BLE_DFU", "[CheckDFUResultTask] device not found");
            result.onCannotCheckDeviceStatus();
        }
    };

    public void start(IResult iResult, String macAddress) {
        if (isDoing) {
            return;
        }
        DFULog.i("IDO_BLE_DFU", "[CheckDFUResultTask] start");
        this.iResult = iResult;
        this.mMacAddress = macAddress;
        isDoing = true;
        ScanDeviceState.scan(mScanListener, SCAN_TIME_MS);
    }

    public void stop() {
        if (isDoing) {
            finished();
        }
    }

    private void finished() {
        isDoing = false;
        ScanDeviceState.stop(mScanListener);
    }
}
