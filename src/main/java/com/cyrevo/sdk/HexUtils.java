/*
 * Converts between bytes and hexadecimal text for logs and IDs, and joins big-endian bytes into
 * unsigned int or long values.
 */
package com.cyrevo.sdk;

/**
 * 十六进制与字节转换工具：帧里的多字节数值都是高字节在前（大端）。
 */
public class HexUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 日志用：每个字节两位十六进制，空格分隔，例如 "41 04 05 1D"。
     */
    public static String byte2HexLog(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // The high nibble is masked after the shift because >> on a negative byte brings in
            // sign bits; 0xA5 yields indices 10 and 5, giving "A5".
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 连续的十六进制串，例如 {0x0A, 0x1F} 得到 "0A1F"。
     */
    public static String bytes2HexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * "0A1F" 得到 {0x0A, 0x1F}；末尾多出的单个字符忽略。
     */
    public static byte[] hexStr2Bytes(String hex) {
        // Each two-character pair is parsed in base 16; a pair that is not hex throws
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * 两个字节（高位在前）按无符号数合成，例如 0x01, 0x2C 得到 300。
     */
    public static int hexBytes2Int(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * 四个字节（高位在前）按无符号数合成。
     */
    public static long hexBytes2Long(byte b1, byte b2, byte b3, byte b4) {
        // Only b1 is widened to long because its shift reaches bit 31, while the others stay below
        // it as ints; 0xFF, 0, 0, 0 gives 4278190080 rather than a negative.
        return ((long) (b1 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 8) | (b4 & 0xFF);
    }
}
