/*
 * Small text helpers: a non-blank check, one-decimal formatting, and formatted resource strings.
 */
package com.zalsarel.android.api.utils;

import com.zalsarel.android.api.MoSDK;

import java.util.Locale;

public class TextUtil {

    public static boolean isValidate(String text) {
        // Whitespace-only text counts as invalid, so "  " gives false.
        return text != null && text.trim().length() > 0;
    }

    /** 保留一位小数 */
    public static String getDoubleFormat(double value) {
        // Locale.US keeps a dot as the decimal separator: 1.26 gives "1.3".
        return String.format(Locale.US, "%.1f", value);
    }

    public static String trans(int resId, Object... args) {
        return MoSDK.getContext().getString(resId, args);
    }
}
