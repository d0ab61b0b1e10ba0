/*
 * Static conversions from byte arrays to unsigned integers or uppercase hex text.
 */
package com.garmetor.wristband.util;

/**
 * 字节与整数、十六进制字符串的转换
 */
public class ByteParser {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 无符号整数，length最多4字节
     *
     * @param bigEndian true为高字节在前
     */
    public static int bytesToInt(byte[] data, int offset, int length, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Bytes are taken in order or in reverse and shifted in one at a time: 12 34 reads as
            // 0x1234 big-endian and 0x3412 little-endian.
            int b = data[offset + (bigEndian ? i : length - 1 - i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * 每字节两位十六进制，无分隔符；null为空字符串
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops the sign bits, so byte 0xAF becomes "AF".
            chars[i * 2] = HEX[(data[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[data[i] & 0xF];
        }
        return new String(chars);
    }
}
