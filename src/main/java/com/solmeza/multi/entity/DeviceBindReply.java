/*
 * Holds the device's bind result code and the confirmation code length, both exposed through
 * getters with no setters.
 */
package com.solmeza.multi.entity;

/**
 * 设备对绑定请求的回复；auth_length 不为 0 时需要输入确认码
 */
public class DeviceBindReply {
    public int bind_ret_code;
    public int auth_length;

    public DeviceBindReply() {
    }

    public int getBind_ret_code() {
        return bind_ret_code;
    }

    public int getAuth_length() {
        return auth_length;
    }
}
