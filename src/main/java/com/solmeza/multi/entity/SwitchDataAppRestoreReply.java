/*
 * Public-field holder for a single error code.
 */
package com.solmeza.multi.entity;

/**
 * 设备对恢复的回复
 */
public class SwitchDataAppRestoreReply {
    public int err_code;

    public SwitchDataAppRestoreReply() {
    }
}
