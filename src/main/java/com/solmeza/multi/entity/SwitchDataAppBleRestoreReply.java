/*
 * Public-field holder for a single error code.
 */
package com.solmeza.multi.entity;

/**
 * app 对设备恢复的回复
 */
public class SwitchDataAppBleRestoreReply {
    public int err_code;

    public SwitchDataAppBleRestoreReply() {
    }
}
