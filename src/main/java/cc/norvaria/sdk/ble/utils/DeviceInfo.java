/*
 * Holds a device's serial and versions. Only the serial is set by the constructor.
 */
package cc.norvaria.sdk.ble.utils;

/**
 * 已连接设备的序列号与版本
 */
public class DeviceInfo {
	public String sn;
	/** 硬件版本 */
	public String hwVn;
	/** 软件版本 */
	public String swVn;
	/** 蓝牙固件版本 */
	public String bleVn;

	public DeviceInfo(String sn) {
		this.sn = sn;
	}
}
