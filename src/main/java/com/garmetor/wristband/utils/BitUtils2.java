/*
 * Hashes text with MD5 over its UTF-8 bytes into 32 uppercase hex characters through ByteParser;
 * if MD5 is unavailable, it falls back to the decimal String.hashCode.
 */
package com.garmetor.wristband.utils;

import com.garmetor.wristband.util.ByteParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串摘要
 */
public class BitUtils2 {

    /**
     * MD5的十六进制字符串
     */
    public static String hash(String text) {
        try {
            return ByteParser.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
