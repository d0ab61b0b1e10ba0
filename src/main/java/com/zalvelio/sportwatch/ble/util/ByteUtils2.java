/*
 * Static byte helpers for the device protocol. They convert bytes to unsigned values and to hex or
 * mixed text, compute a CRC-16, write two-byte values, build date formatters with a fixed locale
 * and give the default zone's offset in minutes.
 */
package com.zalvelio.sportwatch.ble.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 字节工具类
 */
public final class ByteUtils2 {

	// 把byteh数据变成int类型数据
	public static int toUnsigned(byte sourcebyte) {
		// Negative bytes are masked, so -1 becomes 255. Non-negative bytes go through a hex round
		// trip that returns the same value, so 0x1A gives "1a", which gives 26.
		int result = 0;
		if (sourcebyte < 0) {
			result = sourcebyte & 0xFF;
		} else {
			String hex = Integer.toHexString(sourcebyte);
			result = Integer.parseInt(hex, 16);
		}
		return result;
	}

	public static String toHex(byte[] bs) {
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < bs.length; i++) {
			// Masking stops sign extension, and the zero pad keeps two characters per byte, so
			// 0x0A gives "0a".
			String hex = Integer.toHexString(bs[i] & 0xff);
			if (hex.length() < 2) {
				sb.append(0);
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	
	public static String toSpacedHex(byte[] bs) {
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < bs.length; i++) {
			String hex = Integer.toHexString(bs[i] & 0xff);
			if (hex.length() < 2) {
				sb.append(0);
			}
			// A space follows every byte, including the last.
			sb.append(hex).append(" ");
		}
		return sb.toString();
	}

	/**
	 * 转换成文本
	 */
	public static String bytesToText(byte[] datas, int count) {
		// The count is clamped to the array length, and a negative count gives an empty string.
		count = Math.min(count, datas.length);
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < count; i++) {
			// Bytes up to 20 are shown as two-digit hex, and so are all negative bytes (0x80 and
			// above). Other bytes are shown as characters, so 0x05 gives "05" and 0x41 gives "A".
			if (datas[i] <= 20) {
				String hex = Integer.toHexString(datas[i] & 0xff);
				if (hex.length() < 2) {
					sb.append("0");
				}
				sb.append(hex);
			} else {
				sb.append((char) datas[i]);
			}
		}
		return sb.toString();
	}

	public static String bytesToSerialText(byte[] datas) {
		// Reads only bytes 8 and 9, so arrays shorter than 9 bytes give an empty string.
		int count = Math.min(10, datas.length);
		StringBuilder sb = new StringBuilder("");
		for (int i = 8; i < count; i++) {
			if (datas[i] <= 20) {
				String hex = Integer.toHexString(datas[i] & 0xff);
				if (hex.length() < 2) {
					sb.append("0");
				}
				sb.append(hex);
			} else {
				sb.append((char) datas[i]);
			}
		}
		return sb.toString();
	}

	public static SimpleDateFormat createShortDateFormat() {
		return new SimpleDateFormat("yyMMdd", Locale.CHINA);
	}

	public static SimpleDateFormat createDateFormat(String format) {
		return new SimpleDateFormat(format, Locale.CHINA);
	}

	public static void putShortLE(byte[] src, short number, int offset) {
		// Despite the name, the high byte goes at offset and the low byte at offset+1. That is
		// big-endian order.
		src[offset + 0] = (byte) (number >> 8);
		src[offset + 1] = (byte) (number >> 0);
	}

	/**
	 * 计算时区偏移
	 * 
	 * @return 分钟
	 */
	public static int getTimeZoneOffsetMinutes() {
		// getRawOffset leaves out daylight saving. A zone at +8h gives 28,800,000 ms, then 28,800
		// s, then 480 min. The cast truncates toward zero.
		float second = TimeZone.getDefault().getRawOffset() / 1000f;
		float min = second / 3600 * 60;
		return (int) min;
	}

	/**
	 * 生成CRC
	 */
	public static short crc16(byte[] data) {
		int i;
		int ch, crc, temp;
		// Byte-wise CRC-16 with the 0x1021 polynomial, starting from 0xFFFF. crc is never masked
		// in the loop, but only bits 8 to 15 feed the next step, and the final short cast keeps
		// the low 16 bits.
		crc = 0xFFFF;
		for (i = 0; i < data.length; i++) {
			ch = (data[i] ^ (crc >> 8 & 0xFF)) & 0xFF;
			temp = (ch ^ (ch >> 4));
			crc = (crc << 8) ^ ((temp << 12) ^ (temp << 5) ^ temp);
		}
		return (short) crc;
	}
}
