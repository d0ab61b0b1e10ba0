/*
 * Public-field holder for the values of a bind request; no logic.
 */
package com.solmeza.multi.entity;

/**
 * 绑定请求
 */
public class DeviceBind {
    public int os_type;
    public int os_version;
    public int is_clean_data;
    public int bind_version;

    public DeviceBind() {
    }
}
