/*
 * Encrypts a string or bytes with single DES in ECB mode with PKCS5 padding and returns one-line
 * Base64, or null if any step throws.
 */
package com.dallavan.hcn.pub.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 算法加密
 */
public class DES {
    public static final String ALGORITHM_DES = "DES/ECB/PKCS5Padding";

    public DES() {
        super();
    }

    public static String encode(String key, String data) {
        // String bytes come from the platform default charset.
        return encode(key, data.getBytes());
    }

    public static String encode(String key, byte[] data) {
        try {
            // DESKeySpec uses only the first 8 key bytes and throws on fewer, which the catch
            // turns into null.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKey deskey = SecretKeyFactory.getInstance("DES")
                    .generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.ENCRYPT_MODE, deskey);// 初始化，设为加密模式
            return android.util.Base64.encodeToString(cipher.doFinal(data), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
