package com.zalvelio.sportwatch.ble.listener;

import android.app.Activity;

/**
 * 界面回调
 */
public interface ActivityCallback {

	/**
	 * Activity建立
	 */
	void onActivityAttached(Activity activity);

	/**
	 * 蓝牙状态变更回调
	 */
	void onStateChanged(int state);

}
