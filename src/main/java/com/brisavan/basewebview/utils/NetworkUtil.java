/*
 * Reports whether Wi-Fi or mobile data is connected by scanning every entry that
 * ConnectivityManager returns from getAllNetworkInfo.
 */
package com.brisavan.basewebview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络工具类
 */
public class NetworkUtil {

    /**
     * * 检测网络是否可用 *
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
        boolean WifiState = false;
        boolean MobileState = false;
        for (NetworkInfo networkInfo : networkInfos) {
            String name = networkInfo.getTypeName();
            // Entries are matched by type name, ignoring case. If several entries share a type,
            // any connected one sets that type's flag.
            if (name.equalsIgnoreCase("WIFI")) {
                Log.i("NetworkUtil", "get Wifi connection");
                if (networkInfo.isConnected()) {
                    WifiState = true;
                }
            }
            if (name.equalsIgnoreCase("MOBILE")) {
                Log.i("NetworkUtil", "get Mobile connection");
                if (networkInfo.isConnected()) {
                    MobileState = true;
                }
            }
        }
        // Other network types never count, and an empty array yields false.
        return WifiState || MobileState;
    }

}
