/*
 * Watches scan results for a device whose trimmed name is BodyDfu2; on the first match it marks
 * the helper as having found it, stops the helper's scan and starts the update on that device.
 */
package cc.norvaria.sdk.ble.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * 类说明: 扫描到DFU模式的设备后停止扫描并开始升级
 */
final class DfuScanCallback implements BluetoothAdapter.LeScanCallback {
    private DfuHelperS02 helper;

    DfuScanCallback(DfuHelperS02 helper) {
        this.helper = helper;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String deviceName = device.getName() == null ? "" : device.getName().trim();
        if(deviceName.equals("BodyDfu2")) {
            // The found flag is set before the scan stops, so later scan hits for the same name
            // cannot start a second update.
            if (!this.helper.deviceFound) {
                DfuHelperS02.setDeviceFound(helper, true);
                helper.bluetoothAdapter.stopLeScan(helper.scanCallback);
                DfuHelperS02.startDfuOnDevice(helper, device);
            }
        }
    }
}
