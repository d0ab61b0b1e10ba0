/*
 * Ends the general scan started with scanCallback and reports the result as what 110: arg1 0 with
 * the service's own scannedDevices list as obj, or arg1 2 with no obj when the list is null or
 * empty.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.Message;

final class ScanFinishTask implements Runnable {
	private BleService service;

	ScanFinishTask(BleService service) {
		this.service = service;
	}

	public final void run() {
		this.service.bluetoothAdapter.stopLeScan(this.service.scanCallback);
		Message message;
		if ((this.service.scannedDevices != null) && (this.service.scannedDevices.size() > 0)) {
			message = Message.obtain(null, 110);
			message.arg1 = 0;
			message.obj = this.service.scannedDevices;
		} else {
			message = Message.obtain(null, 110);
			message.arg1 = 2;
		}
		this.service.sendClientMessage(message);
	}
}
