package com.midefen.model;

/**
 * What DeviceHandleForBle hands to its listener (as JSON): code 0 with a reading in data, or a
 * negative status code with its message.
 */
public class BluetoothData<T> {
	/**
	 * No getters exist, so these fields are reached only through serialization and their names
	 * shape the output.
	 */
	private int code;
	private String message;
	private T data;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(T data) {
		this.data = data;
	}
}
