/*
 * Static and non-final, so a change here is seen by every later reader in the process.
 */
package com.briririo.blesdk.common;

/**
 * 网络Api接口站点配置
 */
public class ApiConfig {
    public static String serverUrl = "https://api-host.example/AuthorizationServer";
    public static String serverHost = "www.api-host.example";
    public static boolean verifyEnabled = true;
}
