/*
 * Turns parameter maps into the GET query string, the POST form body and the signed request
 * headers. makeURL URL-encodes values, while makePostParameter does not. makeHeader signs the app
 * id, sequence number and timestamp through getSign, which sorts the keys, drops empty values,
 * appends the secret and returns uppercase MD5 hex. Entry order in the URL and the body follows
 * HashMap iteration, which is not fixed; only the signature sorts its keys.
 */
package cn.jalvovio.core.lib.net;

import android.text.TextUtils;

import cn.jalvovio.core.lib.commons.Constants;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 请求地址、表单和请求头的拼装，以及签名
 */
public class NetUtils {

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * GET 地址：url?key=value&...，值按 UTF-8 编码
     */
    public static String makeURL(String url, HashMap<String, Object> params) {
        StringBuilder builder = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // When url already has a query, the parameters are joined with & instead of a second
            // ?.
            builder.append(url.contains("?") ? "&" : "?");
            boolean first = true;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!first) {
                    builder.append("&");
                }
                first = false;
                // Only values are encoded, not keys; a null value gives an empty value, as in
                // "a=".
                builder.append(entry.getKey()).append("=").append(encode(entry.getValue()));
            }
        }
        return builder.toString();
    }

    /**
     * POST 表单：key=value&...，值按原样拼接（需要编码的值由调用方编码，如 device_no）
     */
    public static String makePostParameter(HashMap<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (builder.length() != 0) {
                    builder.append("&");
                }
                // Values are written as they are, so a value holding & or = changes the form
                // fields unless the caller encoded it; a null value becomes "".
                builder.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * 请求头：应用 id、请求序号、时间戳、SDK 版本、平台和签名（以 open_secret 为盐）
     */
    public static HashMap<String, String> makeHeader(long sequence_no) {
        HashMap<String, String> headers = new HashMap<>();
        // Seconds since the epoch; the same string goes into both the header and the signed map so
        // the two agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        headers.put("open-appid", Constants.getOpenAppId());
        headers.put("sequence-no", String.valueOf(sequence_no));
        headers.put("timestamp", timestamp);
        headers.put("sdk-version", String.valueOf(Constants.SDK_VERSION));
        headers.put("plat", String.valueOf(Constants.PLAT));
        // Only the app id, sequence number and timestamp are signed; the request parameters are
        // not part of this signature.
        HashMap<String, Object> signed = new HashMap<>();
        signed.put("open_appid", Constants.getOpenAppId());
        // The header keys use hyphens, but the signed keys use underscores.
        signed.put("sequence_no", sequence_no);
        signed.put("timestamp", timestamp);
        headers.put("sign", getSign(signed, Constants.getOpenSecret()));
        return headers;
    }

    /**
     * 签名：非空参数按键排序拼成 key=value&...，末尾接上盐，取 MD5 大写
     */
    public static String getSign(Map<String, Object> params, String key) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order makes the input stable; for example, timestamp, open_appid,
        // sequence_no sort to open_appid, sequence_no, timestamp.
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String k : keys) {
            Object value = params.get(k);
            // Null and empty values are skipped entirely, so neither their key nor an & appears.
            if (value == null || TextUtils.isEmpty(String.valueOf(value))) {
                continue;
            }
            if (builder.length() != 0) {
                builder.append("&");
            }
            builder.append(k).append("=").append(value);
        }
        // The salt is appended with no separator: "a=1&b=2" with salt s is hashed as "a=1&b=2s".
        builder.append(key == null ? "" : key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            char[] out = new char[digest.length << 1];
            for (int i = 0, j = 0; i < digest.length; i++) {
                // Each byte becomes two hex digits, high nibble first, giving 32 characters for
                // MD5's 16 bytes; the result is then uppercased.
                out[j++] = DIGITS_LOWER[(0xF0 & digest[i]) >>> 4];
                out[j++] = DIGITS_LOWER[0x0F & digest[i]];
            }
            return new String(out).toUpperCase();
        } catch (Exception e) {
            // Any failure returns "", so the header still gets a sign entry.
            return "";
        }
    }

    /**
     * Every JSON value is taken through optString, so numbers and nested objects are signed in
     * their text form.
     */
    public static String getSign(JSONObject jsonObject, String key) {
        HashMap<String, Object> params = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            params.put(k, jsonObject.optString(k));
        }
        return getSign(params, key);
    }

    /**
     * A null value gives ""; if encoding fails, the plain text of the value is used.
     */
    private static String encode(Object value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
