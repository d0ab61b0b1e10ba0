/*
 * The two connection states reported to state callbacks.
 */
package com.pelrerex.sdk.manager;

/**
 * 设备连接状态
 */
public enum CONNECTION_STATE {
    DISCONNECT,
    CONNECTED
}
