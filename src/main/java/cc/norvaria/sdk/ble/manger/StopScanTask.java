/*
 * Ends the targeted scan and, if TargetDeviceScanCallback stored a device whose serial matched
 * deviceSn, connects to it using that serial.
 */
package cc.norvaria.sdk.ble.manger;

final class StopScanTask implements Runnable {
	private BleService service;

	StopScanTask(BleService service) {
		this.service = service;
	}

	public final void run() {
		this.service.bluetoothAdapter.stopLeScan(this.service.targetScanCallback);
		if (this.service.targetDevice != null)
			this.service.connectDevice(this.service.targetDevice, this.service.deviceSn);
	}
}
