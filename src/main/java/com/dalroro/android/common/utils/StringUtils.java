package com.dalroro.android.common.utils;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Emptiness checks and the mobile number rule.
 */
public class StringUtils {

    /**
     * Anchored, so exactly 11 digits. Spaces, dashes or a country prefix fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /**
     * A mainland mobile number: 11 digits, the first 1 and the second 3 to 9.
     */
    public static boolean isMobile(String phone) {
        // A null number is not a mobile number.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
