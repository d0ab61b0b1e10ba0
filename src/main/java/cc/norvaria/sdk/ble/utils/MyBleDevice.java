/*
 * A plain bean for one scan result: address, serial, name and signal strength. Each value is set
 * through its setter and defaults to null or 0.
 */
package cc.norvaria.sdk.ble.utils;

/**
 * 扫描到的设备：广播中的序列号与地址
 */
public class MyBleDevice {
	/**
	 * BleService passes this to getRemoteDevice, so it must be a valid Bluetooth address.
	 */
	private String macAddress;
	private String deviceSn;
	private String deviceName;
	private int rssi;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
