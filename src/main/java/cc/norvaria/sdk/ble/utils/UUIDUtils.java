/*
 * Builds the device's 128-bit service and characteristic UUIDs from 16-bit codes inside the
 * Bluetooth base UUID.
 */
package cc.norvaria.sdk.ble.utils;

import java.util.UUID;

/**
 * 设备的服务与特征
 */
public class UUIDUtils {
	/** 命令服务，也是广播中用于过滤的服务 */
	public static final UUID CMD_SERVICE = uuid16(0xFF10);
	/** 命令应答（通知） */
	public static final UUID CMD_READ_CHARACTERISTIC = uuid16(0xFF11);
	/** 命令写入 */
	public static final UUID CMD_WRITE_CHARACTERISTIC = uuid16(0xFF12);
	/** 升级、改名命令写入 */
	public static final UUID CMD_BT_WRITE_CHARACTERISTIC = uuid16(0xFF13);
	/** 蓝牙固件版本（通知） */
	public static final UUID CMD_BT_READ_CHARACTERISTIC = uuid16(0xFF14);
	/** 日志（通知） */
	public static final UUID CMD_LOG_READ_CHARACTERISTIC = uuid16(0xFF15);
	/** 人体数据服务 */
	public static final UUID DATA_SERVICE = uuid16(0xFF20);
	/** 人体数据帧（通知） */
	public static final UUID DATA_READ_CHARACTERISTIC = uuid16(0xFF21);
	/** 数据帧应答写入 */
	public static final UUID DATA_WRITE_CHARACTERISTIC = uuid16(0xFF22);
	/** 波形帧（通知） */
	public static final UUID DATA_WAVE_CHARACTERISTIC = uuid16(0xFF23);
	/**
	 * These are the standard Battery Service and Battery Level UUIDs.
	 */
	public static final UUID BATTERY_SERVICE = uuid16(0x180F);
	public static final UUID BATTERY_LEVEL_CHARACTERISTIC = uuid16(0x2A19);
	/**
	 * The Client Characteristic Configuration descriptor, which is written to turn on a
	 * characteristic's notifications.
	 */
	public static final UUID CCC = uuid16(0x2902);

	public static UUID uuid16(int uuid) {
		// %04x puts the 16-bit code into the base UUID as four lowercase hex digits. For example,
		// 0xFF10 gives 0000ff10-0000-1000-8000-00805f9b34fb.
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid));
	}
}
