/*
 * Public-field holder for a beacon UUID string that has been read.
 */
package com.solmeza.multi.entity;

/**
 * 读出的信标 UUID
 */
public class IBeaconGetUUID {
    public String uuid;

    public IBeaconGetUUID() {
    }
}
