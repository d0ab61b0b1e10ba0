/*
 * Turns numeric strings into integer text for display.
 */
package com.brarivik.s_ecg_module.utils;

/**
 * 数值显示
 */
public class DataUtils {

    /**
     * 取整数部分，如 "72.6" → "72"；无法解析时为 "0"
     */
    public static String getInteger(String value) {
        try {
            // The cast truncates toward zero, so "-3.9" gives "-3"; null input gives "0".
            return String.valueOf((int) Double.parseDouble(value.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
    }
}
