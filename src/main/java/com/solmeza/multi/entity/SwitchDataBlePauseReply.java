/*
 * Public-field holder for a single error code.
 */
package com.solmeza.multi.entity;

/**
 * app 对设备运动暂停的回复
 */
public class SwitchDataBlePauseReply {
    public int err_code;

    public SwitchDataBlePauseReply() {
    }
}
