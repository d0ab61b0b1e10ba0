/*
 * Polls for reconnection: while reconnectRunning is set, it calls reconnectDevice every 7 seconds
 * if a non-empty serial is stored and the service is neither connected nor paused; otherwise it
 * checks again every 3 seconds.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.SystemClock;

final class ReconnectThread extends Thread {
	private BleService service;

	private ReconnectThread(BleService service) {
		this.service = service;
	}

	ReconnectThread(BleService service, byte unused) {
		this(service);
	}

	public final void run() {
		while (true) {
			long timer;
			// The flag is read only at the top of each pass, so clearing it stops the thread after
			// up to 7 seconds.
			if (!this.service.reconnectRunning) {
				return;
			}
			if (((this.service.deviceSn == null) || ("".equals(this.service.deviceSn)) || (this.service.connected) || (this.service.reconnectPaused))) {
				timer = 3000L;
			} else {
				this.service.reconnectDevice(this.service.deviceSn);
				timer = 7000L;
			}
			SystemClock.sleep(timer);
		}
	}
}
