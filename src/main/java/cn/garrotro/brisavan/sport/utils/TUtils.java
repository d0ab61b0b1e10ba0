/*
 * Formats a count of seconds as a clock string, as either hours:minutes:seconds or
 * minutes:seconds.
 */
package cn.garrotro.brisavan.sport.utils;

import java.util.Locale;

/**
 * 运动时长格式化
 */
public class TUtils {
    /** 分:秒，例如 05:09 */
    public static final String format = "mm:ss";
    /** 时:分:秒，例如 01:05:09 */
    public static final String format2 = "HH:mm:ss";

    /**
     * 把秒数按格式显示；mm:ss 时分钟可超过59
     */
    public static String formatDate(long seconds, String pattern) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (format2.equals(pattern)) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
        }
        // Every pattern other than format2 ends here; 3909 seconds shows as 65:09 here and as
        // 01:05:09 with format2.
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, s);
    }
}
