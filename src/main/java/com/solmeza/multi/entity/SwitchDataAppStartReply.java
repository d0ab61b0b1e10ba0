/*
 * Holds the device's start result, read through its getter.
 */
package com.solmeza.multi.entity;

/**
 * 设备对 app 开始运动的回复；1、2 为不能开始
 */
public class SwitchDataAppStartReply {
    public int ret_code;

    public SwitchDataAppStartReply() {
    }

    public int getRet_code() {
        return ret_code;
    }
}
