/*
 * Public-field holder for a restore time as hour, minute and second.
 */
package com.solmeza.multi.entity;

/**
 * 设备发起的运动恢复
 */
public class SwitchDataBleRestore {
    public int restore_hour;
    public int restore_minute;
    public int restore_second;

    public SwitchDataBleRestore() {
    }
}
