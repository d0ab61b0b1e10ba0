/*
 * Bit-position search over an int.
 */
package com.cysavia.band.util;

public class BitUtils {

	/**
	 * 从低位起第一个等于 bitValue（0或1）的位的序号（从0起），没有为 -1
	 */
	public static int getPosBitValue(int value, int bitValue) {
		for (int i = 0; i < 32; i++) {
			// A bitValue other than 0 or 1 never matches and gives -1; getPosBitValue(4, 1)
			// returns 2.
			if (((value >> i) & 1) == bitValue) {
				return i;
			}
		}
		return -1;
	}
}
