/*
 * Byte-array helpers for scale data: hex strings, concatenation, 16-bit checksums and
 * zero-terminated text.
 */
package com.zalsarel.lib.core.scan.parser;

import java.util.Arrays;

/**
 * 字节数组工具：十六进制转换、拼接、校验和。
 * 校验和为数据各字节（无符号）之和的低16位，高字节在前，放在数据体的最前面两个字节。
 */
public class BinaryUtil {

    /** 大写十六进制字符串，无分隔符：{0x0A, 0xFF} 得到 "0AFF" */
    public static String byteArrayToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] combineArrays(byte[] first, byte[] second) {
        // copyOf keeps first's bytes and pads to the combined length, then second is copied after
        // them; neither input is modified.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** 前 length 个字节的校验和，2个字节 */
    public static byte[] checkSum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            // Bytes are added as unsigned values, so {0x01, 0xFF} sums to 0x100 and gives {0x01,
            // 0x00}; only the low 16 bits survive the byte casts.
            sum += data[i] & 0xFF;
        }
        return new byte[] { (byte) (sum >> 8), (byte) sum };
    }

    /** 秤发来的数据体：前两个字节是其余字节的校验和 */
    public static boolean checkSumForRequestData(byte[] data) {
        // Fewer than two bytes cannot hold a checksum, so such input fails.
        if (data == null || data.length < 2) {
            return false;
        }
        // With exactly two bytes the rest is empty and sums to 0, so only {0, 0} passes.
        byte[] rest = Arrays.copyOfRange(data, 2, data.length);
        byte[] sum = checkSum(rest, rest.length);
        return sum[0] == data[0] && sum[1] == data[1];
    }

    /** 日志内容：按字符转换，遇到0结束 */
    public static String convert(byte[] data) {
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        // Decodes with the platform default charset, and uses the whole array when it contains no
        // 0 byte.
        return new String(data, 0, end);
    }
}
