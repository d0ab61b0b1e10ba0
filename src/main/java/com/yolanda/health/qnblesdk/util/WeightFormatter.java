/*
 * Formats a weight in kilograms as text in the unit named by a code, converting to jin, pounds or
 * stones and pounds. Rounding goes through BigDecimal built from the double's decimal string, so
 * values round as they are written.
 */
package com.yolanda.health.qnblesdk.util;

import com.dravanex.qnble.utils.QNLogUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class WeightFormatter {

    private static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");
    private static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");

    /**
     * 四舍五入为整数
     */
    public static int roundToInt(Double d) {
        // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2. A null argument throws
        // NullPointerException.
        return (int) Math.round(d.doubleValue());
    }

    private static String formatOneDecimal(double d) {
        return ONE_DECIMAL_FORMAT.format(d);
    }

    public static String getValueStrWithUnit(double d, int unit) {
        String result;
        // 1: kg, 2: lb, 4: jin, 8: st + lb
        switch (unit) {
            case 1:
                // Kilogram text uses DecimalFormat with the default locale's separator, while jin
                // and lb come from double concatenation and always use a dot.
                result = formatTwoDecimal(d) + "kg";
                break;
            case 4:
                result = toJin(d) + "斤";
                break;
            case 2:
                result = toPounds(d) + "lb";
                break;
            case 8:
                result = toStonePounds(d);
                break;
            // An unknown code falls back to kilograms and logs the code it received.
            default:
                result = formatTwoDecimal(d) + "kg";
                QNLogUtils.logAndWrite("QNNumberUtils", "getValueStrWithUnit--unit:" + unit);
        }

        return result;
    }

    private static double roundTo(double d, int precision) {
        try {
            // String.valueOf avoids the double's binary expansion. NaN or infinity makes
            // BigDecimal throw, and the result is then 0.
            BigDecimal decimal = new BigDecimal(String.valueOf(d));
            return decimal.setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String formatTwoDecimal(double d) {
        return TWO_DECIMAL_FORMAT.format(d);
    }

    private static double roundToOneDecimal(double d) {
        return roundTo(d, 1);
    }

    private static double roundToTwoDecimal(double d) {
        return roundTo(d, 2);
    }

    private static double toJin(double d) {
        // One kilogram is two jin: 60.25 gives 120.5, which is then rounded to one decimal.
        return roundToOneDecimal(roundToTwoDecimal(d * 2.0));
    }

    private static double toPounds(double kg) {
        // Computes kg × 11.023 + 0.5, truncates it to a whole count of 0.2 lb steps, doubles it
        // and divides by 10. Example: 60 kg gives 661.88, then 661, then 1322, then 132.2 lb. The
        // final rounding removes the float division's noise.
        kg = roundToTwoDecimal(kg * 100) * 11023 + 50000;
        kg /= 100000;
        kg = ((int) kg << 1) / 10.0f;
        return roundToOneDecimal(kg);
    }

    /**
     * Below 14 lb only pounds are shown. Otherwise the text gives whole stones plus the rounded
     * remainder, which is omitted when it is zero. Example: 60 kg is 132.2 lb, which is 9 st with
     * 6.2 left, giving 9st6.2lb.
     */
    private static String toStonePounds(double kg) {
        kg = toPounds(kg);
        double st = kg / 14;
        String stPoundsStr;
        if (kg < 14) {
            stPoundsStr = formatOneDecimal(kg) + "lb";
        } else {
            double lbTemp = kg % 14d;
            if (lbTemp == 0) {
                stPoundsStr = ((int) st) + "st";
            } else {
                stPoundsStr = ((int) st) + "st" + roundToOneDecimal(lbTemp) + "lb";
            }
        }
        return stPoundsStr;
    }
}
