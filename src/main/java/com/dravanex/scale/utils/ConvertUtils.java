/*
 * Turns raw device bytes into unsigned ints and cuts byte arrays into chunks of set sizes.
 */
package com.dravanex.scale.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class ConvertUtils {

    public static int byte2Int(byte b) {
        // Masking removes Java's sign extension, so byte 0xFF becomes 255, not -1.
        return b & 0xFF;
    }

    /** 两个字节组成的无符号数，第一个为高字节 */
    public static int bytes2Int(byte high, byte low) {
        // High byte first: 0x01 and 0x2C give 256 + 44 = 300.
        return (high & 0xFF) << 8 | (low & 0xFF);
    }

    public static int[] bytes2Ints(byte[] data) {
        int[] values = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i] & 0xFF;
        }
        return values;
    }

    /** 按第一段 firstLength、其后每段 length 个字节分段 */
    public static ArrayList<byte[]> splitArray(byte[] data, int firstLength, int length) {
        // Ten bytes with firstLength 4 and length 3 give chunks of 4, 3 and 3; the last chunk may
        // be shorter, and an empty array gives an empty list.
        ArrayList<byte[]> chunks = new ArrayList<>();
        int start = 0;
        int size = firstLength;
        while (start < data.length) {
            int end = Math.min(data.length, start + size);
            chunks.add(Arrays.copyOfRange(data, start, end));
            start = end;
            // Both sizes must be positive, because a size of zero never moves start forward.
            size = length;
        }
        return chunks;
    }
}
