/*
 * Maps negative connection error codes to Chinese log messages, giving null for any code not
 * listed.
 */
package com.zalsarel.android.api.ble;

public class ErrorParser {

	public static String parse(int error) {
		switch (error) {
		case -1:
			return "无法启用发现服务";
		case -2:
			return "无法找到指定service(A400)";
		case -5:
			return "开启通知出错(enable notification)";
		case -6:
			return "无法写入改设备";
		case -7:
			return "蓝牙未打开或不可用";
		case -8:
			return "无法启动服务发现";
		case -9:
			return "无法连接设备";
		// Codes such as -3, -4 or any positive value reach here.
		default:
			return null;
		}
	}
}
