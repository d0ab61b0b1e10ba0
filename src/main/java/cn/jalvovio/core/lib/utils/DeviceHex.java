/*
 * Produces the 32-character lowercase hex MD5 digest of a byte array, returned as a char array.
 */
package cn.jalvovio.core.lib.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备类型标识：字节的 MD5 摘要，32 位小写十六进制（DeviceType 中的键即 "MiaoHealth_" + connect_type 的摘要）
 */
public class DeviceHex {

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static char[] encodeHex(byte[] data) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen; it is
            // rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
        char[] out = new char[digest.length << 1];
        for (int i = 0, j = 0; i < digest.length; i++) {
            // High nibble first, then low nibble; for example, byte 0xA5 gives 'a' then '5'.
            out[j++] = DIGITS_LOWER[(0xF0 & digest[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & digest[i]];
        }
        return out;
    }
}
