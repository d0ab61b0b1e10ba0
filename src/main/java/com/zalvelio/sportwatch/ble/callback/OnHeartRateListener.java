package com.zalvelio.sportwatch.ble.callback;

/**
 * Delivers a heart-rate value together with the search result of the device it came from.
 */
public interface OnHeartRateListener {

	/**
	 *
	 * @param bluetoothDeviceSearchResult 搜索到设备对象
	 * @param heartRate 心率
	 */
	void onHeartRate(BluetoothDeviceSearchResult bluetoothDeviceSearchResult, int heartRate);
	
}
