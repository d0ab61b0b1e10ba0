/*
 * Public-field holder for a beacon password string.
 */
package com.solmeza.multi.entity;

/**
 * 信标密码
 */
public class IBeaconWritePassWord {
    public String password;

    public IBeaconWritePassWord() {
    }
}
