/*
 * Static checks of network state; each check returns false when the system service is unavailable.
 */
package cn.garrotro.brisavan.sport.service.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态
 */
public class Utils {

    /**
     * 移动网络是否可用
     */
    public static boolean isMobileAva(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only a connected mobile network counts; a network that is available but not connected
        // returns false.
        return info != null && info.isConnected();
    }

    /**
     * WIFI是否打开
     */
    public static boolean isWifiCon(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reports whether WIFI is switched on, not whether it is connected to a network.
        return wm != null && wm.isWifiEnabled();
    }
}
