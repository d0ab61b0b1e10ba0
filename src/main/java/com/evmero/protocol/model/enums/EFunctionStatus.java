/*
 * Lists the states a device feature can report, from unsupported to supported, open, closed or
 * unknown.
 */
package com.evmero.protocol.model.enums;

/**
 * 设备功能的状态
 */
public enum EFunctionStatus {
    UNSUPPORT, SUPPORT, SUPPORT_OPEN, SUPPORT_CLOSE, UNKONW
}
