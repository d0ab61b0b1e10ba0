package com.yc.pedometer.utils;

/**
 * SDK的公共常量
 */
public class GlobalVariable {
	/** 设置(含天气)保存的 SharedPreferences 名 */
	public static final String SettingSP = "SettingSharedPreferences";
}
