/*
 * Starts a general LE scan with scanCallback, the same instance that ScanFinishTask later passes
 * to stopLeScan.
 */
package cc.norvaria.sdk.ble.manger;

final class StartScanTask implements Runnable {
	private BleService service;

	StartScanTask(BleService service) {
		this.service = service;
	}

	public final void run() {
		this.service.bluetoothAdapter.startLeScan(this.service.scanCallback);
	}
}
