/*
 * Stand-in for com.clj.fastble.utils.HexUtil of the FastBle library (not served): bytes to hex text and back,
 * as com.melritix.a18369.aigodemo.message.Message calls it.
 */
package com.clj.fastble.utils;

public class HexUtil {

    private static final String DIGITS = "0123456789abcdef";

    /** Two lower-case hex digits per byte, e.g. {0xFE, 0x01} gives "fe01". */
    public static String encodeHexStr(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS.charAt((b >> 4) & 0x0F)).append(DIGITS.charAt(b & 0x0F));
        }
        return sb.toString();
    }

    /** The bytes of a hex string (either case); null for null or empty text. An odd last digit is ignored. */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        char[] hex = hexString.toUpperCase().toCharArray();
        byte[] d = new byte[hex.length / 2];
        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) (charToByte(hex[2 * i]) << 4 | charToByte(hex[2 * i + 1]));
        }
        return d;
    }

    /** The value of an upper-case hex digit, -1 for any other char. */
    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
