/*
 * Formats integers as fixed-width uppercase hex.
 */
package com.zalsarel.android.api.ble.scanner.jb;

/**
 * 广播数据中的一个元素。
 */
public abstract class AdElement {

    public static String hex8(int value) {
        // Masks to the low byte first, so -1 prints as "FF".
        return String.format("%02X", value & 0xFF);
    }

    public static String hex16(int value) {
        return String.format("%04X", value & 0xFFFF);
    }
}
