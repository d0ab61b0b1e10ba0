/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters. If hashing throws, the input
 * string comes back unchanged instead.
 */
package com.briririo.blesdk.common;

import java.security.MessageDigest;

public final class Md5Util {
    private static final char[] HEX_DIGITS =
            "0123456789ABCDEF".toCharArray();

    public static String md5Hex(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII text hashes according to that
            // encoding.
            md5.update(str.getBytes());
            byte[] bytes = md5.digest();
            int i, j = 0;
            char[] chars = new char[bytes.length * 2];
            for (byte b : bytes) {
                i = b;
                // The & 0xf masks drop the sign extension. Byte 0xA7 (-89) gives high nibble 10
                // ('A') and low nibble 7 ('7').
                chars[j++] = HEX_DIGITS[i >>> 4 & 0xf];
                chars[j++] = HEX_DIGITS[i & 0xf];
            }
            // The table is uppercase, so this lowercasing is what makes the output lowercase.
            return new String(chars).toLowerCase();
        } catch (Exception e){
            return str;
        }
    }
}
