package com.zalvelio.sportwatch.ble.callback;

public interface OnBleRequestCallback<T>{
	
	/**
	 * The status passed to onCallback; only 0 means success and the negative codes are failures.
	 */
	public static final int STATUS_SUCEESS = 0;
	public static final int STATUS_FAIL = -1;
	public static final int STATUS_INVALID_PARAMS = -2;
	
	/**
	 * 请求时的回调
	 * @param status 状态
	 * @param data 数据
	 */
	void onCallback(int status, T data);
}
