/*
 * Narrowing converters from int arrays; each element keeps only its low bits, so 65537 becomes
 * char 1 and 257 becomes byte 1.
 */
package com.pelrerex.sdk.util;

public class ByteUtil {

    /**
     * 每个 int 取低 16 位转成 char，交给算法库
     */
    public static char[] int2CharArray(int[] values) {
        char[] chars = new char[values.length];
        for (int i = 0; i < values.length; i++) {
            chars[i] = (char) values[i];
        }
        return chars;
    }

    /**
     * 每个 int 取低 8 位转成 byte，交给算法库
     */
    public static byte[] int2ByteArray(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
