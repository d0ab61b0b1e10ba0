/*
 * Public-field holder for the beacon header values to write.
 */
package com.solmeza.multi.entity;

/**
 * 烧写的信标头
 */
public class IBeaconWriteHead {
    public int major;
    public int minor;
    public int power;

    public IBeaconWriteHead() {
    }
}
