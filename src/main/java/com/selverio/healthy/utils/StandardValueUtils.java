/*
 * Classifies vital-sign readings against fixed bounds and keeps the height and the fasting choice
 * in a private SharedPreferences file. Each status method parses the text or takes a float,
 * fetches its lower and upper bound and hands all three to status. status returns LOW below the
 * lower bound, HIGH above the upper bound and NORMAL otherwise, so both bounds count as normal.
 * Weight bounds are the only derived ones: the BMI bounds times the squared height in metres,
 * recomputed on each call from the stored height.
 */
package com.selverio.healthy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 各项体征的正常范围和判断（"low" 偏低、"normal" 正常、"high" 偏高，读不出数值时为 ""），
 * 以及本地保存的身高和血糖的测量时间（餐前/餐后）。
 * 血压 90-139/60-89 mmHg，血氧不低于 94%，体温 36.0-37.3 ℃，空腹血糖 3.9-6.1、餐后 4.4-7.8 mmol/L，
 * BMI 18.5-24，体重按身高由 BMI 的范围得出（未设身高时按 165 cm）。
 */
public class StandardValueUtils {

    /**
     * Name of the preferences file shared by every stored setting here.
     */
    private static final String PREFS = "jkjc_standard";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_ADD_FASTING = "is_add_fasting";
    private static final float DEFAULT_HEIGHT = 165;

    public static final String LOW = "low";
    public static final String NORMAL = "normal";
    public static final String HIGH = "high";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 身高（cm），未设置时为 0 */
    public static float getHeight(Context context) {
        // A stored value of 0 is what heightOrDefault treats as unset.
        return prefs(context).getFloat(KEY_HEIGHT, 0);
    }

    public static void setHeight(Context context, String height) {
        // Text that is not a number throws NumberFormatException and null throws
        // NullPointerException; apply writes in the background.
        prefs(context).edit().putFloat(KEY_HEIGHT, Float.parseFloat(height)).apply();
    }

    /** 血糖是否按餐前（空腹）录入 */
    public static boolean getIsAddFasting(Context context) {
        // Defaults to true, so blood sugar counts as fasting until the user switches.
        return prefs(context).getBoolean(KEY_ADD_FASTING, true);
    }

    public static void setIsAddFasting(Context context, boolean fasting) {
        prefs(context).edit().putBoolean(KEY_ADD_FASTING, fasting).apply();
    }

    /**
     * The fixed bounds ignore context and always return constants.
     */
    public static float getStandardSystolicLower(Context context) {
        return 90;
    }

    public static float getStandardSystolicUpper(Context context) {
        return 139;
    }

    public static float getStandardDiastolicLower(Context context) {
        return 60;
    }

    public static float getStandardDiastolicUpper(Context context) {
        return 89;
    }

    /** 血氧下限（比例，0.94 即 94%） */
    public static float getStandardOxygenLower(Context context) {
        // Stored as a fraction, while oxygen readings are percentages, hence the factor of 100 in
        // getOxygenStatus.
        return 0.94f;
    }

    public static float getStandardTemperatureLower(Context context) {
        return 36.0f;
    }

    public static float getStandardTemperatureUpper(Context context) {
        return 37.3f;
    }

    public static float getStandardFastingBloodLower(Context context) {
        return 3.9f;
    }

    public static float getStandardFastingBloodUpper(Context context) {
        return 6.1f;
    }

    public static float getStandardPostprandialBloodLower(Context context) {
        return 4.4f;
    }

    public static float getStandardPostprandialBloodUpper(Context context) {
        return 7.8f;
    }

    public static float getStandardBMILower(Context context) {
        return 18.5f;
    }

    public static float getStandardBMIUpper(Context context) {
        return 24f;
    }

    /** 体重下限（kg）：BMI 下限乘身高（米）的平方，保留一位小数 */
    public static float getStandardWeightLower(Context context) {
        // Example: height 170 gives 1.7² = 2.89, and 18.5 × 2.89 = 53.465 rounds to 53.5 kg. With
        // no height set, 165 cm gives 50.4 kg.
        return round1(getStandardBMILower(context) * square(heightOrDefault(context) / 100));
    }

    public static float getStandardWeightUpper(Context context) {
        // Same rule with BMI 24: 24 × 2.89 = 69.36 rounds to 69.4 kg at 170 cm, or 65.3 kg at the
        // default 165 cm.
        return round1(getStandardBMIUpper(context) * square(heightOrDefault(context) / 100));
    }

    /** BMI：体重（kg）除以身高（米）的平方，保留一位小数 */
    public static float getBMI(float height, float weight) {
        // Example: 65 kg at 170 cm gives 65 / 2.89 = 22.49, which rounds to 22.5. A height of 0
        // divides by zero and yields infinity, or NaN when the weight is also 0.
        return round1(weight / square(height / 100));
    }

    public static String getSystolicStatus(Context context, String value) {
        return status(parse(value), getStandardSystolicLower(context), getStandardSystolicUpper(context));
    }

    public static String getDiastolicStatus(Context context, String value) {
        return status(parse(value), getStandardDiastolicLower(context), getStandardDiastolicUpper(context));
    }

    public static String getOxygenStatus(Context context, String value) {
        // The upper bound is Float.MAX_VALUE, so an oxygen reading is never HIGH: 94 is NORMAL and
        // 93.9 is LOW.
        return status(parse(value), getStandardOxygenLower(context) * 100, Float.MAX_VALUE);
    }

    public static String getOxygenStatus(Context context, float value) {
        return status(value, getStandardOxygenLower(context) * 100, Float.MAX_VALUE);
    }

    public static String getTemperatureStatus(Context context, String value) {
        return getTemperatureStatus(context, parse(value));
    }

    public static String getTemperatureStatus(Context context, float value) {
        return status(value, getStandardTemperatureLower(context), getStandardTemperatureUpper(context));
    }

    public static String getWeightStatus(Context context, String value) {
        return getWeightStatus(context, parse(value));
    }

    public static String getWeightStatus(Context context, float value) {
        // Uses the weight bounds derived from the current stored height, so the result can change
        // after setHeight.
        return status(value, getStandardWeightLower(context), getStandardWeightUpper(context));
    }

    public static String getBMIStatus(Context context, float value) {
        return status(value, getStandardBMILower(context), getStandardBMIUpper(context));
    }

    public static String getFastingBloodStatus(Context context, String value) {
        return status(parse(value), getStandardFastingBloodLower(context), getStandardFastingBloodUpper(context));
    }

    public static String getPostprandialBloodStatus(Context context, String value) {
        return status(parse(value), getStandardPostprandialBloodLower(context), getStandardPostprandialBloodUpper(context));
    }

    private static String status(float value, float lower, float upper) {
        // NaN comes from parse when the text is null or not a number, giving "" instead of a
        // level.
        if (Float.isNaN(value)) {
            return "";
        }
        // Bounds are inclusive: a systolic 139 is NORMAL, 140 is HIGH and 89.9 is LOW.
        return value < lower ? LOW : (value > upper ? HIGH : NORMAL);
    }

    private static float parse(String value) {
        try {
            // Trimming lets " 120 " parse; a null value is caught as NullPointerException and
            // mapped to NaN like bad text.
            return Float.parseFloat(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return Float.NaN;
        }
    }

    private static float heightOrDefault(Context context) {
        float height = getHeight(context);
        // Zero means never set, so the 165 cm default is used only then.
        return height == 0 ? DEFAULT_HEIGHT : height;
    }

    private static float square(float v) {
        return v * v;
    }

    private static float round1(float v) {
        // Rounds half up to one decimal: 53.465 becomes 534.65, then 535, then 53.5.
        return Math.round(v * 10) / 10f;
    }
}
