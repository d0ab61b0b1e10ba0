/*
 * Writes the phone's clock to the watch and turns the action's status and Boolean result into a
 * single yes or no for the listener.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.action.SyncTimeAction;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;
import com.zalvelio.sportwatch.ble.callback.OnSyncTimeListener;

public final class BluetoothLERequestExt {

	/**
	 * 把手机时间写给手表
	 *
	 * @param withTimeZone 是否一并写入时区
	 */
	public static void syncTime(boolean withTimeZone, final OnSyncTimeListener listener) {
		SyncTimeAction action = new SyncTimeAction(withTimeZone);
		action.setCallback(new OnBleRequestCallback<Boolean>() {
			@Override
			public void onCallback(int status, Boolean data) {
				// True only on a success status with a TRUE result; fail passes null data, so it
				// gives false.
				listener.onSyncTime(status == STATUS_SUCEESS && Boolean.TRUE.equals(data));
			}
		});
		BLEManager.getInstance().execute(action);
	}
}
