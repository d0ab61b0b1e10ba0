package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 常用工具
 */
public class CommonUtil {

    /**
     * 网络是否可用，不可用时提示
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available) {
            Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        return available;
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
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            out.append('*');
        }
        return out.append(text.substring(text.length() - tail)).toString();
    }
}
