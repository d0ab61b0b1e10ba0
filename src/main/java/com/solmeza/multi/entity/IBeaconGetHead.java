/*
 * Public-field holder for beacon header values that have been read.
 */
package com.solmeza.multi.entity;

/**
 * 读出的信标头
 */
public class IBeaconGetHead {
    public int major;
    public int minor;
    public int power;

    public IBeaconGetHead() {
    }
}
