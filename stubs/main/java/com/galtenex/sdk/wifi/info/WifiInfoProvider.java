package com.galtenex.sdk.wifi.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the Wi-Fi device vendor's library (com.galtenex.sdk, a jar the tree lacks): the SSID and
 * BSSID of the Wi-Fi network the phone is on.
 */
public class WifiInfoProvider {

    private final WifiInfo wifiInfo;

    public WifiInfoProvider(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
    }

    /**
     * The SSID without the quotes Android puts around it.
     */
    public String getSsid() {
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getBssid() {
        return wifiInfo == null ? null : wifiInfo.getBSSID();
    }
}
