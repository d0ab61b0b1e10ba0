/*
 * Public-field holder for a single error code.
 */
package com.solmeza.multi.entity;

/**
 * app 对设备结束的回复
 */
public class SwitchDataAppBleEndReply {
    public int err_code;

    public SwitchDataAppBleEndReply() {
    }
}
