/*
 * Static helpers for network checks, number formatting and partial masking of ID, card and phone
 * numbers.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 常用工具
 */
public class CommonUtil {

    /**
     * 网络是否可用，不可用时提示
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available) {
            Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    /**
     * 网络是否可用，不提示
     */
    public static boolean isNetworkAvailableWithNoToast(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 坐标等小数保留两位，去掉多余的 0（如 22.50 为 "22.5"）
     */
    public static String parseDouble2String(double value) {
        // Locale.US fixes "." as the decimal separator, so Double.parseDouble can read the result
        // on any device locale.
        DecimalFormat f = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        // The round trip through double can add a trailing ".0": 3.0 formats as "3" and comes back
        // as "3.0", while 22.5 stays "22.5".
        return String.valueOf(Double.parseDouble(f.format(value)));
    }

    /**
     * 身份证号只显示前 6 位和后 4 位
     */
    public static String getCertCardStr(String certNo) {
        // The same masking applies to all these helpers; only the kept head and tail lengths
        // differ.
        return mask(certNo, 6, 4);
    }

    /**
     * 卡号只显示前 4 位和后 4 位
     */
    public static String getIdcardStr(String cardNo) {
        return mask(cardNo, 4, 4);
    }

    /**
     * 证件号只显示前 4 位和后 4 位，如 4201**********0011
     */
    public static String getCardStr(String cardNo) {
        return mask(cardNo, 4, 4);
    }

    /**
     * 手机号只显示前 3 位和后 4 位，如 138****0001
     */
    public static String getPhoneStr(String phoneNo) {
        return mask(phoneNo, 3, 4);
    }

    private static String mask(String text, int head, int tail) {
        // null, and any text no longer than head plus tail, come back unchanged, unmasked.
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.substring(0, head));
        // Each middle character becomes one star. An 11-character input with head 3 and tail 4
        // keeps 3 characters, adds 4 stars and keeps the last 4.
        for (int i = head; i < text.length() - tail; i++) {
            out.append('*');
        }
        return out.append(text.substring(text.length() - tail)).toString();
    }
}
