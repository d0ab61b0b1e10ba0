package com.solmeza.multi.dfu.task;

import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.util.BleScanTool;

/**
 * Scan shared by the DFU tasks: all devices (no service filter) for a while; a device in DFU mode
 * advertises a boot-loader name ("Dfu..." / "DfuTarg").
 */
class ScanDeviceState {

    static boolean isInDfuMode(BleDevice device) {
        // The check is a case-insensitive "dfu" prefix. A device with no name never counts as in
        // DFU mode.
        return device.mDeviceName != null && device.mDeviceName.toLowerCase().startsWith("dfu");
    }

    static void scan(BleScanTool.ScanDeviceListener listener, long timeMs) {
        BleScanTool.getInstance().addScanDeviceListener(listener);
        // Stop any running scan first, so this one starts fresh and runs the full timeMs.
        BleScanTool.getInstance().scanLeDeviceByService(false, null, 0);
        BleScanTool.getInstance().scanLeDeviceByService(true, null, timeMs);
    }

    static void stop(BleScanTool.ScanDeviceListener listener) {
        BleScanTool.getInstance().removeScanDeviceListener(listener);
        BleScanTool.getInstance().scanLeDeviceByService(false, null, 0);
    }
}
