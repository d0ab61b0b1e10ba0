package com.zalvelio.sportwatch.ble.callback;

public interface OnBluetoothDeviceSearchListener {

	public static final int SEARCH_START = 0;
	/**
	 * Sent once per device found. Only with this status does result hold a device.
	 */
	public static final int SEARCH_FOUND = 1;

	/**
	 *
	 * @param status SEARCH_START 开始搜索（无设备），SEARCH_FOUND 搜索到一个设备
	 * @param result 搜索到的设备
	 */
	void onSearch(int status, BluetoothDeviceSearchResult result);
}
