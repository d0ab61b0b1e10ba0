/*
 * Converts between strings and bytes with UTF-8 as the default, and turns null input into an empty
 * result instead of throwing.
 */
package com.solmeza.multi.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 字节与字符串转换
 */
public class ByteDataConvertUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] getJsonByte(String json) {
        return json == null ? new byte[0] : json.getBytes(UTF8);
    }

    /**
     * The native layer hands JSON over as a C string, so anything from the first 0 byte on is
     * padding.
     */
    public static String bytetoString(byte[] data) {
        if (data == null) {
            return "";
        }
        int length = 0;
        // Stops at the first 0 byte or at the array end. For example, {0x41, 0x42, 0, 0} yields
        // "AB", and an array with no 0 byte is read whole.
        while (length < data.length && data[length] != 0) {
            length++;
        }
        return new String(data, 0, length, UTF8);
    }

    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff keeps a negative byte at two hex digits, so -1 prints as ff; the
            // trailing space is trimmed at the end.
            sb.append(String.format("%02x ", b & 0xff));
        }
        return sb.toString().trim();
    }

    public static byte[] StringToByte(String str, String charEncode) {
        if (str == null) {
            return new byte[0];
        }
        try {
            return str.getBytes(charEncode);
        } catch (UnsupportedEncodingException e) {
            return str.getBytes(UTF8);
        }
    }
}
