package com.ksyun.ks3.util;

/**
 * Stand-in for the KS3 SDK's Hex helper (not served by a registry): bytes as lower-case hex.
 */
public class Hex {

    public static String encodeHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                hex.append(String.format("%02x", b & 0xff));
            }
        }
        return hex.toString();
    }
}
