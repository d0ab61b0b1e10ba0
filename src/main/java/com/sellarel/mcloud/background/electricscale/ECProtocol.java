/*
 * Converts traffic for a body-fat scale: it builds the one outgoing measure command and parses a
 * reply packet into a colon-separated result string. Parsing picks byte offsets by packet length,
 * which must be 20 or 11 bytes, to read weight and impedance. It adds the user's sex, age, height
 * and physical quality from the BFData singleton and hands everything to HTBodyfatGeneral. That
 * object computes the body-composition values that fill the reply detail.
 */
package com.sellarel.mcloud.background.electricscale;

import android.util.Log;

import com.holtek.libHTBodyfat.HTBodyfatGeneral;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.bodyfat.BFData;
import com.sellarel.mcloud.background.util.BluetoothUtils;

public class ECProtocol {
	private byte[] buffer;
	private int length;

	public ECProtocol() {
		this.buffer = new byte[2048];
		this.length = 0;
	}

	/**
	 * Command 2 gets 5000 and any other command gets 3000.
	 */
	public int getTimeout(int command) {
		return (command == 2 ? 5 : 3) * 1000;
	}

	public boolean matches(int oldCommand, int newCommand) {
		return oldCommand == newCommand;
	}

	/**
	 * Only command 2 maps to a byte sequence. Every other command returns null, so callers must
	 * handle a null packet.
	 */
	public byte[] buildCommand(Command2 command) {
		int[] cmd = null;
		switch (command.command) {
		case 2:
			cmd = BluetoothUtils.MEASURE_CMD_BF_MEASURE;
			break;
		default:
			break;
		}
		Log.i("ECProtocal", "send command =" + command.command);
		return cmd != null ? BluetoothUtils.intArrayToByte(cmd) : null;
	}

	/**
	 * Returns null for null data or for a length other than 20 or 11. Otherwise it returns one
	 * reply with command 2 and status 0, even when the calculation fails. Detail fields are
	 * weight, fat, muscle, water, BMI, BMR, bone and visceral fat, in that order.
	 */
	public Reply[] parseReply(int command, byte[] data) {
		if (data == null) {
			return null;
		}

		Reply[] replies = { new Reply() };
		BFData bfData = BFData.getInstance();
		int sex = bfData.getSex();
		int age = bfData.getAge();
		int height = bfData.getHeight();
		int physicalQuality = bfData.getPhysicalQuality();
		HTBodyfatGeneral bodyFat = null;
		float weight = 0.0f;
		// 按包长度区分两种数据包格式
		if (data.length == 20) {
			// Weight is a 16-bit value in hundredths: bytes 0x10 (low) and 0x27 (high) give 10000,
			// which is 100.0.
			weight = readWeight(data, 11, 12);
			// A 24-bit little-endian impedance read from bytes 15 to 17: 0x00, 0x02, 0x00 gives
			// 512.
			int impedance50N = toUnsigned(data[17]) * 256 * 256
					+ toUnsigned(data[16]) * 256 + toUnsigned(data[15]);
			bodyFat = new HTBodyfatGeneral(weight, height, sex, age,
					physicalQuality, impedance50N);
		} else if (data.length == 11) {
			weight = readWeight(data, 3, 4);
			// Integer division drops the remainder: a raw value of 5005 becomes 500.
			int impedance50N = (toUnsigned(data[2]) * 256 + toUnsigned(data[1])) / 10;
			bodyFat = new HTBodyfatGeneral(weight, height, sex, age,
					physicalQuality, impedance50N);
		}

		// 未知的包长度
		if (null == bodyFat) {
			return null;
		}

		// Any nonzero result counts as failure. Only weight and BMI are reported, and the other
		// fields are filled with zeros.
		if (bodyFat.getBodyfatParameters() != 0) {
			// 失败
			String _weight = String.format("%.1f", weight);
			String _bmi = String.format("%.1f", bodyFat.BMI);
			replies[0].command = 2;
			replies[0].detail = (_weight + ":0:0:0" + ":" + _bmi + ":" + "0"
					+ ":" + "0" + ":" + "0").getBytes();
			replies[0].status = 0;
			return replies;
		} else {
			// 测量成功
			String _weight = String.format("%.1f", weight);
			String _fat = String.format("%.1f", bodyFat.bodyfatPercentage);
			String _muscle = String.format("%.1f", bodyFat.muscleKg);
			String _water = String.format("%.1f", bodyFat.waterPercentage);
			String _bmi = String.format("%.1f", bodyFat.BMI);
			// BMR and VFAL use %d, so they must be integer types or String.format throws.
			String _basicmetabolism = String.format("%d", bodyFat.BMR);
			String _bone = String.format("%.1f", bodyFat.boneKg);
			String _visceralfat = String.format("%d", bodyFat.VFAL);
			replies[0].command = 2;
			replies[0].detail = (_weight + ":" + _fat + ":" + _muscle + ":"
					+ _water + ":" + _bmi + ":" + _basicmetabolism + ":" + _bone
					+ ":" + _visceralfat).getBytes();
			replies[0].status = 0;
			return replies;
		}
	}

	/**
	 * 读取小字节序的16位无符号整数
	 */
	private int readLittleEndian16(byte[] data, int lowByte, int highByte) {
		return 256 * toUnsigned(data[highByte]) + toUnsigned(data[lowByte]);
	}

	private float readWeight(byte[] data, int lowByte, int highByte) {
		return (float) (readLittleEndian16(data, lowByte, highByte) * 0.01);
	}

	/**
	 * 单字节转换为无符号整数
	 */
	private int toUnsigned(byte data) {
		// Maps a signed byte to 0..255, for example -1 becomes 255.
		return (data < 0 ? data + 256 : data);
	}

}
