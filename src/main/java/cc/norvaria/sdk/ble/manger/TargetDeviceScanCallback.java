/*
 * Watches a targeted scan for the device whose scan-record entry keyed 65535, read as text, equals
 * the service's deviceSn, and stores any match in targetDevice for StopScanTask to connect to.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import cc.norvaria.sdk.ble.utils.BleUtils;

final class TargetDeviceScanCallback implements BluetoothAdapter.LeScanCallback {
	private BleService service;

	TargetDeviceScanCallback(BleService service) {
		this.service = service;
	}

	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		byte[] deviceNameByte;
		if ((device == null) || (device.getName() == null) || (!BleUtils.isFilterMyUUID(scanRecord)))
			return;
		deviceNameByte = BleUtils.parseFromBytes(scanRecord).get(65535);
		if (deviceNameByte == null || deviceNameByte.length <= 0)
			return;
		String deviceNameStr = BleUtils.byteToChar(deviceNameByte);
		// Each match overwrites targetDevice, so the last matching advertisement before the scan
		// stops is the one used.
		if ((this.service.deviceSn).equals(deviceNameStr))
			this.service.targetDevice = device;


	}
}
