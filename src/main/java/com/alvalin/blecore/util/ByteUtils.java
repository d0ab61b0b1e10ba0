/*
 * Formats bytes as uppercase hex, two digits each, so {0x0A, -1} gives "0AFF"; null gives "".
 */
package com.alvalin.blecore.util;

public class ByteUtils {
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
