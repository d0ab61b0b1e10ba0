/*
 * Public-field holder for a single result code.
 */
package com.solmeza.multi.entity;

/**
 * app 对设备开始运动的回复
 */
public class SwitchDataBleStartReply {
    public int ret_code;

    public SwitchDataBleStartReply() {
    }
}
