/*
 * Reports whether Wi-Fi or mobile data is connected, by scanning every network the system
 * ConnectivityManager lists and logging each Wi-Fi or mobile entry it finds.
 */
package cn.garrotro.brisavan.sport.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jalvovio.core.lib.utils.MiaoLog;

/**
 * 提供判断是否有网络辅助类
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] info = mgr.getAllNetworkInfo();
        boolean isWifiConn = false;
        boolean isMobileConn = false;
        boolean ref = false;
        // An entry counts only if its type name is WIFI or MOBILE, ignoring case, and it is
        // connected; any other type never makes the result true.
        for (NetworkInfo networkInfo : info) {
            String name = networkInfo.getTypeName();
            if (name.equalsIgnoreCase("WIFI")) {
            	MiaoLog.i("NetworkUtil", "get Wifi connection");
                if (networkInfo.isConnected()) {
                    isWifiConn = true;
                }
            }
            if (name.equalsIgnoreCase("MOBILE")) {
            	MiaoLog.i("NetworkUtil", "get Mobile connection");
                if (networkInfo.isConnected()) {
                    isMobileConn = true;
                }
            }
        }
        // Either connection alone is enough.
        ref = isWifiConn | isMobileConn;
        return ref;
    }
}
