/*
 * Public-field holder for a restore time as separate hour, minute and second.
 */
package com.solmeza.multi.entity;

/**
 * app 发起的运动中设备要求恢复
 */
public class SwitchDataAppBleRestore {
    public int restore_hour;
    public int restore_minute;
    public int restore_second;

    public SwitchDataAppBleRestore() {
    }
}
