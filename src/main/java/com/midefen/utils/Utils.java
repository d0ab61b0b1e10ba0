/*
 * Static helpers that map a device-type code to a display name and build a ten-byte command frame.
 */
package com.midefen.utils;

/**
 * 设备名称和血糖仪命令
 */
public class Utils {

	/**
	 * 设备类型的名称：1 血压计，2 血糖仪，4 体重秤
	 */
	public static String getBluetoothName(int bluetoothType) {
		switch (bluetoothType) {
		case 1:
			return "血压计";
		case 2:
			return "血糖仪";
		case 4:
			return "体重秤";
		default:
			return "蓝牙";
		}
	}

	/**
	 * 发给血糖仪的命令，与它的回复同一格式：第0字节帧头，第1字节帧长，第5、6字节命令字 0x12 0x66
	 * （回复里的状态命令字），第9字节参数
	 */
	public static byte[] getComm(int value) {
		// Bytes that are not set stay zero, so getComm(1) gives 7B 0A 00 00 00 12 66 00 00 01;
		// value keeps only its low byte.
		byte[] comm = new byte[10];
		comm[0] = 0x7B;
		comm[1] = (byte) comm.length;
		comm[5] = 0x12;
		comm[6] = 0x66;
		comm[9] = (byte) value;
		return comm;
	}
}
