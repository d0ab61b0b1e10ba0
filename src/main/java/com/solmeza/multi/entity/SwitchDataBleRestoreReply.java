/*
 * Public-field holder for a single error code.
 */
package com.solmeza.multi.entity;

/**
 * app 对设备运动恢复的回复
 */
public class SwitchDataBleRestoreReply {
    public int err_code;

    public SwitchDataBleRestoreReply() {
    }
}
