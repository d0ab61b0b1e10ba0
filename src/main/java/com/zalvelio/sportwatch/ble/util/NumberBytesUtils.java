/*
 * Reads and writes fixed-width integers in byte arrays in big- or little-endian order. There are
 * no bounds checks: offset plus width must fit inside the array.
 */
package com.zalvelio.sportwatch.ble.util;

public final class NumberBytesUtils {

	public static short getShortBE(byte[] data, int offset) {
		// The high byte keeps its sign and the low byte is masked, so {0xFF, 0x10} gives 0xFF10,
		// which is -240.
		return (short) ((data[offset + 0] << 8) | (data[offset + 1] & 0xff));
	}

	public static short getShortLE(byte[] data, int offset) {
		return (short) ((data[offset + 1] << 8) | (data[offset + 0] & 0xff));
	}

	public static int getIntLE(byte[] data, int offset) {
		// data[offset] is the least significant byte, so {0x01, 0, 0, 0} gives 1.
		int temp = (data[offset + 3] & 0xff) << 24 | (data[offset + 2] & 0xff) << 16 | (data[offset + 1] & 0xff) << 8
				| (data[offset + 0] & 0xff) << 0;
		return temp;
	}

	public static void putShortBE(byte[] src, short number, int offset) {
		src[offset + 0] = (byte) (number >> 8);
		src[offset + 1] = (byte) (number >> 0);
	}

	public static void putShortLE(byte[] src, short number, int offset) {
		// The low byte is written first, so 0x1234 becomes {0x34, 0x12}.
		src[offset + 1] = (byte) (number >> 8);
		src[offset + 0] = (byte) (number >> 0);
	}

	public static void putIntBE(byte[] src, int number, int offset) {
		src[offset + 0] = (byte) (number >> 24);
		src[offset + 1] = (byte) (number >> 16);
		src[offset + 2] = (byte) (number >> 8);
		src[offset + 3] = (byte) (number >> 0);
	}
}
