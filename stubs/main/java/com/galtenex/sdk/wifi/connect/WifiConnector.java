package com.galtenex.sdk.wifi.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * Stand-in for the Wi-Fi device vendor's library (com.galtenex.sdk, a jar the tree lacks): joins the phone
 * to the Wi-Fi network that the device is provisioned onto. connect() adds the network, setState(STATE_CONNECTING)
 * switches the phone to it, disconnect() leaves it.
 */
public final class WifiConnector {

    public static final int STATE_CONNECTING = 2;
    private static final WifiConnector INSTANCE = new WifiConnector();

    private Context context;
    private WifiManager wifiManager;
    private int networkId = -1;

    private WifiConnector() {
    }

    public static WifiConnector getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the network (WPA with the password, open without one); an empty BSSID matches any access point.
     */
    public void connect(String ssid, String bssid, String password, boolean hidden, Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (!TextUtils.isEmpty(bssid)) {
            config.BSSID = bssid;
        }
        config.hiddenSSID = hidden;
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        networkId = wifiManager.addNetwork(config);
    }

    public void setState(int state) {
        if (state == STATE_CONNECTING && wifiManager != null && networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
    }

    public boolean isWifiConnected() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    public void disconnect() {
        if (wifiManager != null) {
            wifiManager.disconnect();
        }
    }
}
