/*
 * Looks for one device by address during a time-limited scan and reports the outcome through a
 * single IResult callback. start stores the listener and the address, sets isDoing and passes the
 * shared listener to ScanDeviceState.scan; the scan then calls onFind or onFinish. Each handler
 * checks isDoing first. It then calls finished, which clears the flag and detaches the listener,
 * and only after that reports. So a run ends after one result, and stop ends it with none.
 */
package com.solmeza.multi.dfu.task;

import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.dfu.utils.DFULog;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.util.BleScanTool;

/**
 * Scans for the device to upgrade by its address and reports once what was found.
 */
public class ScanTargetDFUDeviceTask {

    /**
     * Scan length handed to ScanDeviceState.scan: 10 * 1000 = 10000 ms.
     */
    private static final long SCAN_TIME_MS = 10 * 1000;

    /**
     * At most one of these methods is called per start, and by then the scan listener has already
     * been detached.
     */
    public interface IResult {
        void onNotFind();

        void onFindButHasConnectedToPhone(BleDevice bleDevice);

        void onFindAndInDfuMode();

        void onFindButNotInDfuMode(BleDevice device);
    }

    private IResult iResult;
    private String mMacAddress;
    /**
     * Gates start and both scan callbacks; true from start until finished runs.
     */
    private boolean isDoing = false;

    /**
     * A single instance is reused so that finished can detach the same listener that start
     * registered.
     */
    private BleScanTool.ScanDeviceListener mScanListener = new BleScanTool.ScanDeviceListener() {
        @Override
        public void onFind(BleDevice device) {
            // Drops callbacks that come after the run has ended, and devices with a null or
            // different address; the comparison ignores case.
            if (!isDoing || device.mDeviceAddress == null || !device.mDeviceAddress.equalsIgnoreCase(mMacAddress)) {
                return;
            }
            // finished runs before the callback, so a start made from inside the callback is
            // accepted, and the local copy keeps this run's listener.
            IResult result = iResult;
            finished();
            DFULog.i("IDO_BLE_DFU", "[ScanTargetDFUDeviceTask] find " + device);
            // An existing phone connection is checked first and takes priority over the DFU mode
            // test.
            if (BleManager.getInstance().isConnBluetoothSuccess()) {
                result.onFindButHasConnectedToPhone(device);
            } else if (ScanDeviceState.isInDfuMode(device)) {
                result.onFindAndInDfuMode();
            } else {
                result.onFindButNotInDfuMode(device);
            }
        }

        @Override
        public void onFinish() {
            // A scan end after a match or after stop is ignored, so onNotFind follows only a scan
            // with no match.
            if (!isDoing) {
                return;
            }
            IResult result = iResult;
            finished();
            DFULog.e("IDO_BLE_DFU", "[ScanTargetDFUDeviceTask] not find " + mMacAddress);
            result.onNotFind();
        }
    };

    public void start(IResult iResult, String macAddress) {
        // A second start while running keeps the first listener and address.
        if (isDoing) {
            DFULog.e("IDO_BLE_DFU", "[ScanTargetDFUDeviceTask] is in doing state, ignore this action");
            return;
        }
        DFULog.i("IDO_BLE_DFU", "[ScanTargetDFUDeviceTask] start, mac = " + macAddress);
        this.iResult = iResult;
        this.mMacAddress = macAddress;
        isDoing = true;
        ScanDeviceState.scan(mScanListener, SCAN_TIME_MS);
    }

    public void stop() {
        if (isDoing) {
            DFULog.i("IDO_BLE_DFU", "[ScanTargetDFUDeviceTask] stop");
            finished();
        }
    }

    private void finished() {
        isDoing = false;
        ScanDeviceState.stop(mScanListener);
    }
}
