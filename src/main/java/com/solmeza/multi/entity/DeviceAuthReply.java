/*
 * Holds the device's result code for a confirmation code, read through one getter.
 */
package com.solmeza.multi.entity;

/**
 * 设备对绑定确认码的回复，0 为成功
 */
public class DeviceAuthReply {
    public int auth_ret_code;

    public DeviceAuthReply() {
    }

    public int getAuth_ret_code() {
        return auth_ret_code;
    }
}
