/*
 * Public-field holder for the beacon UUID string to write.
 */
package com.solmeza.multi.entity;

/**
 * 烧写的信标 UUID
 */
public class IBeaconWriteUUID {
    public String uuid;

    public IBeaconWriteUUID() {
    }
}
