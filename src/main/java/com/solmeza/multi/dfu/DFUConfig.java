/*
 * Holds a device id, MAC address and file path as plain strings. Each setter returns this for
 * chaining and stores its value unchecked, nulls included.
 */
package com.solmeza.multi.dfu;

public class DFUConfig {
	private String deviceId;
	private String macAddress;
	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public DFUConfig setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public DFUConfig setMacAddress(String macAddress) {
		this.macAddress = macAddress;
		return this;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public DFUConfig setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}
}
