/*
 * Collects devices seen during a general LE scan. A device is kept once, keyed by MAC address, if
 * it has a name, passes BleUtils' UUID filter and carries a non-empty scan-record entry keyed
 * 65535 whose text starts with "2". That text becomes the serial, and the address, RSSI and name
 * are stored with it in the service's scannedDevices list.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import cc.norvaria.sdk.ble.utils.BleUtils;
import cc.norvaria.sdk.ble.utils.MyBleDevice;

final class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
	private BleService service;

	DeviceScanCallback(BleService service) {
		this.service = service;
	}

	public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
		byte[] deviceNameByte;
		if ((bluetoothDevice == null) || (bluetoothDevice.getName() == null))
			return;
		if ((this.service.scannedAddresses.size() <= 0) || (!this.service.scannedAddresses.contains(bluetoothDevice.getAddress()))) {
			bluetoothDevice.getUuids();
			if (BleUtils.isFilterMyUUID(scanRecord)) {
				deviceNameByte = BleUtils.parseFromBytes(scanRecord).get(65535);
				if ((deviceNameByte != null) && (deviceNameByte.length > 0)) {
					String deviceNameStr = BleUtils.byteToChar(deviceNameByte);
					if (deviceNameStr.startsWith("2")) {
						MyBleDevice device = new MyBleDevice();
						device.setMacAddress(bluetoothDevice.getAddress());
						device.setDeviceSn(deviceNameStr);
						device.setRssi(rssi);
						device.setDeviceName(bluetoothDevice.getName());
						this.service.scannedDevices.add(device);
						// The address is recorded only after a device is accepted, so rejected
						// devices are parsed again on every advertisement.
						this.service.scannedAddresses.add(bluetoothDevice.getAddress());
					}
				}
			}
		}
	}
}
