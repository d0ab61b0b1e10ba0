/*
 * Treats null and whitespace-only strings as empty.
 */
package com.cynenix.micms.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return null == str || str.trim().length() == 0;
    }
}
