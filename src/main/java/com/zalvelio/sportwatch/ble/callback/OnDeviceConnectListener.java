package com.zalvelio.sportwatch.ble.callback;

/***
 * 
 * 连接状态监听
 *
 */
public interface OnDeviceConnectListener {

	/**
	 * Interface fields are implicitly public static final, so these are constants even without
	 * final.
	 */
	public static int DEVICE_CONNECTED = 0;
	public static int DEVICE_CONNECT_FAIL = -1;

	/**
	 *
	 * @param status 状态
	 * @param bluetoothDeviceSearchResult 搜索到的对象
	 */
	void onConnect(int status, BluetoothDeviceSearchResult bluetoothDeviceSearchResult);

	
}
