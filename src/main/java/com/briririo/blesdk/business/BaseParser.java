/*
 * Holds the helpers shared by the BLE parsers: sending an event code and its payload to the
 * registered IParseBack, and working on hex text. The hex helpers parse hex to int, round to one
 * decimal, left-pad to a byte width and reverse byte order. parseCallback must be set before
 * dispatchResult is called; results sent without it are logged and dropped.
 */
package com.briririo.blesdk.business;

import android.text.TextUtils;
import android.util.Log;

import com.briririo.blesdk.business.interf.IParseBack;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import beltero.scale.HandleImpl;

public class BaseParser {
    //回调
    protected IParseBack parseCallback;

    /**
     * 同步解析结果
     * @param code          结果码（事件id）
     * @param o             结果数据
     */
    protected void dispatchResult(int code, Object o) {
        // Nothing is queued here, so a result sent before the callback is assigned is lost for
        // good.
        if(parseCallback == null){
            Log.w("briririo_blesdk","Please initialize parse callback");
            return;
        }
        parseCallback.parseResp(code,o);
    }

    /**
     * 安全转成十进制
     */
    protected int parseHex(String s) {
        try {
            // Radix 16, so "1A" gives 26. Null or non-hex text throws, is logged and yields 0, so
            // a 0 result cannot tell "00" from bad input.
            return Integer.valueOf(s, 16);
        } catch (Exception e) {
            Log.e(HandleImpl.class.getSimpleName(), e.toString());
        }
        return 0;
    }

    /**
     * 保留一位小数
     *
     * @param b 待转换的数
     */
    protected float roundOneDecimal(float b) {
        // Stays 0 if formatting or parsing fails.
        float result = 0;
        try {
            // 固定小数点为'.'，保证 parseFloat 能解析
            result = Float.parseFloat(new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.US)).format(b));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 补齐位数（不足前面补零）
     *
     * @param length 字节长度（1、2或4）
     */
    protected String padLeft(String value, int length) {
        if (value == null) {
            value = "";
        }
        int tmpLen = 0;
        // Byte count becomes hex digit count: 1 gives 2, 2 gives 4, 4 gives 8; any other count
        // returns "".
        switch (length) {
            case 1:
                tmpLen = 2;
                break;
            case 2:
                tmpLen = 4;
                break;
            case 4:
                tmpLen = 8;
                break;
            default:
                return "";
        }
        // A value longer than the width gives a negative expand, so it comes back unchanged and is
        // not cut. Example: "1F" with length 2 gives "001F".
        int expand = tmpLen - value.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < expand; i++) {
            sb.append("0");
        }
        return sb.append(value).toString();
    }


    /**
     * 转小端序（低字节开头）
     *
     * @param length 字节长度
     */
    protected String toLittleEndian(int length, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Swaps two-character hex pairs: "1234" with length 2 gives "3412", and "ABCDEF" with
        // length 3 gives "EFCDAB". Pairs past the end of a short value come back as "" and are
        // skipped. Lengths other than 2, 3 or 4 give "".
        if (length == 2) {
            sb.append(safeSubstring(value, 2, 4));
            sb.append(safeSubstring(value, 0, 2));
            return sb.toString();
        } else if (length == 3) {
            sb.append(safeSubstring(value, 4, 6));
            sb.append(safeSubstring(value, 2, 4));
            sb.append(safeSubstring(value, 0, 2));
            return sb.toString();
        } else if (length == 4) {
            sb.append(safeSubstring(value, 6, 8));
            sb.append(safeSubstring(value, 4, 6));
            sb.append(safeSubstring(value, 2, 4));
            sb.append(safeSubstring(value, 0, 2));
            return sb.toString();
        }
        return "";
    }

    /**
     * 安全截取subString
     */
    protected String safeSubstring(String content, int start, int end) {
        // Returns "" for null or empty content, an empty or reversed range, or a range that runs
        // past the end.
        if (TextUtils.isEmpty(content) || start >= end || content.length() < start || content.length() < end) {
            return "";
        }
        return content.substring(start, end);
    }
}
