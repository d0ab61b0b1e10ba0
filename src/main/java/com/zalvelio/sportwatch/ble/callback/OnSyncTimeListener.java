/*
 * Callback that reports whether setting the device time succeeded.
 */
package com.zalvelio.sportwatch.ble.callback;

public interface OnSyncTimeListener {

	/**
	 *
	 * @param isSuccess 是否设置成功
	 */
	void onSyncTime(boolean isSuccess);

}
