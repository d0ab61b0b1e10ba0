/*
 * Signs a JSON object string: keys are sorted, non-empty values are joined as key=value pairs with
 * '&', the salt is appended, and the result is hashed with MD5 or SHA-256 into uppercase hex.
 */
package com.brisavan.basewebview.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名工具类
 */

public class SignUtil {
    /**
     * 签名
     *
     * @param content 待签名内容
     * @param key     签名盐值
     * @param type    签名方式 0：MD5  1：SHA-256
     * @return 签名结果
     */
    public static String getSign(String content, String key, int type) {
        JSONObject data = null;
        try {
            data = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable JSON or an empty key returns an empty string rather than a signature.
            return "";
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        List<String> keys = new ArrayList<>();
        Iterator<String> ite = data.keys();
        while (ite.hasNext()) {
            keys.add(ite.next());
        }

        //排序
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            // Keys whose optString value is empty are left out entirely, along with their
            // separator.
            if (!TextUtils.isEmpty(data.optString(keys.get(i)))) {
                if (builder.length() != 0) {
                    builder.append("&");
                }
                builder.append(keys.get(i));
                builder.append("=");
                builder.append(data.optString(keys.get(i)));
            }
        }
        // The salt follows with no separator: {"b":"2","a":"1","c":""} with key k hashes the text
        // a=1&b=2k.
        builder.append(key);

        String md5 = "";
        // Any type other than 0 or 1, or an exception while hashing, leaves md5 empty, so an empty
        // string is returned.
        if (type == 0) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] digest = messageDigest.digest(builder.toString().getBytes("utf-8"));
                md5 = new String(encodeHex(digest));
            } catch (Exception e) {

            }
        } else if (type == 1){
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(builder.toString().getBytes("UTF-8"));
                byte[] digest = md.digest();
                StringBuffer hexstr = new StringBuffer();
                String shaHex = "";
                for (int i = 0; i < digest.length; i++) {
                    // Masking maps negative bytes to 0-255. A single hex digit gets a leading zero
                    // so that each byte stays two characters.
                    shaHex = Integer.toHexString(digest[i] & 0xFF);
                    if (shaHex.length() == 1) {
                        hexstr.append(0);
                    }
                    hexstr.append(shaHex);
                }
                md5 = hexstr.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return md5.toUpperCase();
    }

    /**
     * Writes each byte as two lowercase hex chars, high nibble first, so the output is twice the
     * input length: byte 0xA7 becomes 'a','7'.
     */
    private static char[] encodeHex(byte[] data) {
        int l = data.length;
        char[] out = new char[l << 1];
        int j = 0;
        for (int i = 0; i < l; i++) {
            int k = j + 1;
            out[j] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            j = k + 1;
            out[k] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }

    private final static char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

}
