/*
 * Builds a device topic from its MAC, e.g. a1:b2 becomes A1B2.
 */
package com.torvolio.temp.connector.utils;

public class Utils
{
    /**
     * 设备的CoAP主题（资源名）：MAC地址去掉冒号，大写
     */
    public static String getTopicByMacAddress(String macAddress)
    {
        return macAddress.replace(":", "").toUpperCase();
    }
}
