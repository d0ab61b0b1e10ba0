/*
 * Provides one shared instance that builds blood pressure command frames: a clock-setting frame
 * from the current time, and a settings frame picked by the stored type. It also has a helper that
 * reads two bytes as one unsigned big-endian number.
 */
package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.Calendar;

public class BPData {

	private static BPData instance;

	public static BPData getInstance() {
		if (instance == null) {
			instance = new BPData();
		}
		return instance;
	}

	private int type = 0;

	/**
	 * Bytes 0x01, 0xF4 give 1 * 256 + 244 = 500; adding 256 undoes Java's signed byte, which holds
	 * 0xF4 as -12.
	 */
	public int byteArrayToShort(byte[] data, int offset) {
		int high = data[offset];
		int low = data[offset + 1];
		return (high < 0 ? high + 256 : high) * 256 + (low < 0 ? low + 256 : low);
	}

	/**
	 * 获取时间的命令
	 */
	public int[] getCalabateTimeCmd() {
		Calendar cal = Calendar.getInstance();
		// The frame holds seven 0xaa, then 0xab, 0x06 and 0x36, then year minus 2000, month, day,
		// hour, minute, a checksum and 0x7e.
		int[] xorBytes = new int[17];
		for (int i = 0; i < 7; i++) {
			xorBytes[i] = 0xaa;
		}
		xorBytes[7] = 0xab;
		xorBytes[8] = 0x06;
		int year = cal.get(Calendar.YEAR) - 2000;
		xorBytes[9] = 0x36;
		xorBytes[10] = year;
		// Calendar.MONTH counts from 0, so 1 is added.
		xorBytes[11] = cal.get(Calendar.MONTH) + 1;
		xorBytes[12] = cal.get(Calendar.DAY_OF_MONTH);
		xorBytes[13] = cal.get(Calendar.HOUR_OF_DAY);
		xorBytes[14] = cal.get(Calendar.MINUTE);
		// The checksum starts at 0xff and is XORed with indices 9 to 14, that is 0x36 and the five
		// time fields.
		xorBytes[15] = 0xff;
		for (int i = 9; i < 15; i++) {
			xorBytes[15] = xorBytes[15] ^ xorBytes[i];
		}
		xorBytes[16] = 0x7e;
		return xorBytes;
	}

	/**
	 * Types 0 to 3 pick the unit or voice commands; any other value yields null.
	 */
	public int[] getSettingCmd() {
		switch (type) {
		case 0:
			return BluetoothUtils.MEASURE_CMD_UNIT_MMHG;
		case 1:
			return BluetoothUtils.MEASURE_CMD_UNIT_KPA;
		case 2:
			return BluetoothUtils.MEASURE_CMD_VOICE_OPEN;
		case 3:
			return BluetoothUtils.MEASURE_CMD_VOICE_CLOSE;
		}
		return null;

	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
