/*
 * Public-field holder for the result code of a beacon write.
 */
package com.solmeza.multi.entity;

/**
 * 信标烧写结果
 */
public class IBeaconRetCode {
    public int ret_code;

    public IBeaconRetCode() {
    }
}
