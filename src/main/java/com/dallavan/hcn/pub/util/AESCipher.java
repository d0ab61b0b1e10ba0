/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, encoding ciphertext as
 * Base64 without line breaks. The public methods take a caller-supplied key and throw on failure.
 * The two named wrappers each use a fixed key and turn any failure into an empty string.
 */
package com.dallavan.hcn.pub.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 算法加密（AES/ECB/PKCS5Padding，结果 Base64）。密钥按 UTF-8 取字节，不足 16 字节补 0。
 */
public class AESCipher {
    public static final String ALGORITHM_AES = "AES/ECB/PKCS5Padding";
    // 健康档案（万达数据）页面用的密钥
    private static final String KEY_WANDA = "YOUR_WANDA_AES_KEY";
    // 妙健康（居民健康卡号）用的密钥
    private static final String KEY_MIAO = "YOUR_AES_KEY";

    public static String aesEncryptString(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
        cipher.init(Cipher.ENCRYPT_MODE, key(key));
        return android.util.Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)),
                android.util.Base64.NO_WRAP);
    }

    public static String aesDecryptString(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
        cipher.init(Cipher.DECRYPT_MODE, key(key));
        // Reverses aesEncryptString: Base64 decode, decrypt, then read the bytes as UTF-8. Invalid
        // padding after decryption makes doFinal throw.
        return new String(cipher.doFinal(android.util.Base64.decode(content, android.util.Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }

    /**
     * 健康档案页面的患者标识：加密后的证件号，失败时为 ""
     */
    public static String encryptWandaShuju(String certificateNo) {
        return encrypt(certificateNo, KEY_WANDA);
    }

    /**
     * 妙健康的用户标识：加密后的居民健康卡号，失败时为 ""
     */
    public static String encryptMiaoHealthCardNo(String cardNo) {
        return encrypt(cardNo, KEY_MIAO);
    }

    /**
     * Catches every exception, so callers of the two wrappers get "" rather than an error. For
     * example, null content throws inside this method and comes back as "".
     */
    private static String encrypt(String content, String key) {
        try {
            return aesEncryptString(content, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static SecretKeySpec key(String key) {
        // Arrays.copyOf pads with zero bytes or truncates to exactly 16 bytes, which gives
        // AES-128. A 10-byte key gets 6 zero bytes appended, and a 20-byte key keeps only its
        // first 16.
        byte[] bytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        return new SecretKeySpec(bytes, "AES");
    }
}
