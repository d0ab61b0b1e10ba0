/*
 * Flags device settings that changed. doNotDisturb holds either NOT_CHANGE or CHANGED.
 */
package com.solmeza.multi.entity;

public class DeviceChangedPara {
    public static final int NOT_CHANGE = 0;
    public static final int CHANGED = 1;

    /**
     * 0：不改变
     * <p/>
     * 1：改变
     */
    public int doNotDisturb;
}
