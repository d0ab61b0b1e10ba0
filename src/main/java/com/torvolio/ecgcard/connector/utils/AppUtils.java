/*
 * Compares version strings as integers after removing uppercase V and dots, giving 1, 0 or -1.
 */
package com.torvolio.ecgcard.connector.utils;

import android.text.TextUtils;

public class AppUtils {

    /**
     * 比较2个app版本信息
     */
    public static int compareVersion(String v1, String v2) {
        // If either argument is null or empty, the result is -1, even when both are.
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            return -1;
        } else {
            if (v1.equalsIgnoreCase(v2)) {
                return 0;
            }
            int diff = 0;

            // Digits are joined, so "V1.2.3" against "V1.10" compares 123 with 110 and returns 1;
            // any other non-digit makes parseInt throw.
            String num1 = v1.replaceAll("V", "").replace(".", "");
            String num2 = v2.replaceAll("V", "").replace(".", "");

            int i1 = Integer.parseInt(num1);
            int i2 = Integer.parseInt(num2);
            if (i1 > i2) {
                diff = 1;
            } else if (i1 == i2) {
                diff = 0;
            } else {
                diff = -1;
            }
            return diff;
        }
    }
}
