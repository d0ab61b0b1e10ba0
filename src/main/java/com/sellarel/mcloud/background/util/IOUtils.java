/*
 * Converts between bytes and the numbers, dates and hex text of the device frames. Multi-byte
 * values are read and written high byte first. bytesToDate builds on byteArrayToInt and TimeCodec.
 * Both hex helpers write each byte as two upper-case digits, separated by single spaces, with no
 * trailing space.
 */
package com.sellarel.mcloud.background.util;

import java.util.Date;

/**
 * Byte helpers for the device frames; multi-byte values are big-endian.
 */
public class IOUtils {

	public static int byteArrayToInt(byte[] b, int offset) {
		// Each byte is masked with 0xFF before shifting, so a byte such as 0x80 adds 128 and does
		// not sign-fill the higher bits; bytes 01 02 03 04 give 0x01020304.
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8)
				| (b[offset + 3] & 0xFF);
	}

	public static short byteArrayToShort(byte[] b, int offset) {
		// The cast to short keeps the sign, so bytes FF FE give -2, not 65534.
		return (short) (((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF));
	}

	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static byte[] shortToByteArray(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/** The four bytes at offset hold a TimeCodec time code. */
	public static Date bytesToDate(byte[] b, int offset) {
		return new Date(TimeCodec.EPOCH + TimeCodec.toMillis(byteArrayToInt(b, offset)));
	}

	public static short signedConvertToUnsigned(byte b) {
		return (short) (b & 0xFF);
	}

	/** The two's complement, so that a byte sum plus its complement is 0. */
	public static byte getComplement(byte b) {
		return (byte) -b;
	}

	public static String bytesToHexString(byte[] b) {
		if (b == null) {
			return "";
		}
		return cmdToString(b, b.length);
	}

	public static String bytesToHexString(int[] values) {
		if (values == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int value : values) {
			sb.append(String.format("%02X ", value & 0xFF));
		}
		return sb.toString().trim();
	}

	public static String cmdToString(byte[] b, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length && i < b.length; i++) {
			sb.append(String.format("%02X ", b[i] & 0xFF));
		}
		return sb.toString().trim();
	}
}
