/*
 * Single-method hook; implementers receive the ssid, password, security type and channel, and
 * return a boolean.
 */
package com.dravanex.scale.config;

/**
 * WiFi双模秤的配网：把热点名和密码发给秤。
 */
public interface DoubleDecoderAdapter {

    boolean sendWIFIInfo(String ssid, String pw, int securityType, int channel);
}
