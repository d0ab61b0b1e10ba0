package com.yc.pedometer.utils;

/**
 * SDK的公共常量
 */
public class GlobalVariable {
	/** 设置(含天气)保存的 SharedPreferences 名 */
	public static final String SettingSP = "SettingSharedPreferences";
	/** 读到手环电量的广播，extra "battery" 为百分比 */
	public static final String READ_BATTERY_ACTION = "com.yc.pedometer.READ_BATTERY_ACTION";
	/** 读到手环固件版本的广播，extra "version" 为版本号 */
	public static final String READ_BLE_VERSION_ACTION = "com.yc.pedometer.READ_BLE_VERSION_ACTION";
}
