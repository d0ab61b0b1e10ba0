/*
 * Holds a WiFi network name and password and checks their byte lengths against the scale's limits.
 */
package com.yolanda.health.qnblesdk.out;

/**
 * WiFi双模秤要连接的热点。热点名不超过32字节；密码为空（秤用默认密码）或8-64字节。
 */
public class QNWiFiConfig {

    private String ssid;
    private String pwd;

    public QNWiFiConfig(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean checkSSIDVail() {
        // Length counts bytes in the platform charset, which is UTF-8 on Android, so 11 Chinese
        // characters (33 bytes) fail even though that is only 11 characters.
        return ssid != null && !ssid.isEmpty() && ssid.getBytes().length <= 32;
    }

    public boolean checkPWDVail() {
        // A null or empty password passes; otherwise 7 bytes fails and anything from 8 through 64
        // bytes passes.
        return pwd == null || pwd.isEmpty() || (pwd.getBytes().length >= 8 && pwd.getBytes().length <= 64);
    }
}
