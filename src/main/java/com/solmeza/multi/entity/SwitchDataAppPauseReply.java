/*
 * Public-field holder for a single error code.
 */
package com.solmeza.multi.entity;

/**
 * 设备对暂停的回复
 */
public class SwitchDataAppPauseReply {
    public int err_code;

    public SwitchDataAppPauseReply() {
    }
}
