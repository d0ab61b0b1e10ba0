/*
 * Public-field holder for a single error code.
 */
package com.solmeza.multi.entity;

/**
 * app 对设备暂停的回复
 */
public class SwitchDataAppBlePauseReply {
    public int err_code;

    public SwitchDataAppBlePauseReply() {
    }
}
