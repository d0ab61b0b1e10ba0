/*
 * Public-field holder for a single error code.
 */
package com.solmeza.multi.entity;

/**
 * app 对设备运动结束的回复
 */
public class SwitchDataBleEndReply {
    public int err_code;

    public SwitchDataBleEndReply() {
    }
}
