/*
 * Validates device codes: one to five digits, a hyphen, then one to nine digits; null fails, and
 * so does "10-".
 */
package com.pelrerex.sdk.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern DEVICE_CODE = Pattern.compile("^[0-9]{1,5}-[0-9]{1,9}$");

    /**
     * 设备类型码的格式为 "类型-材质"（十进制），例如 "10-0"
     */
    public static boolean checkDeviceCode(String deviceCode) {
        return deviceCode != null && DEVICE_CODE.matcher(deviceCode).matches();
    }
}
