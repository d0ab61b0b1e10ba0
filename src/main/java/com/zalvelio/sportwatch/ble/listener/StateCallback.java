package com.zalvelio.sportwatch.ble.listener;

/**
 * 蓝牙状态回调
 */
public interface StateCallback {

	/**
	 * 回调
	 * 
	 * @param enabled
	 *            蓝牙可用
	 */
	void onEnabledChanged(boolean enabled);

}
