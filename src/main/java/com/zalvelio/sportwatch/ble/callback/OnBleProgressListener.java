/*
 * Callbacks for a BLE operation, reporting its start, numeric progress, then success or failure.
 */
package com.zalvelio.sportwatch.ble.callback;

public interface OnBleProgressListener {
	void onStart();
	void onProgress(int progress);
	void onEnd(boolean isSuccess);
}
