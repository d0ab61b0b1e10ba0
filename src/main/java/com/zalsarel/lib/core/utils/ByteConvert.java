/*
 * Converts an int to four bytes, most significant first, by shifting each byte down and keeping
 * its low eight bits.
 */
package com.zalsarel.lib.core.utils;

/**
 * 整数与字节的转换，高字节在前。
 */
public class ByteConvert {

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
