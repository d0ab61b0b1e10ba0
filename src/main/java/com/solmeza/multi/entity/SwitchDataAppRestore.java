/*
 * Public-field holder for a restore time as hour, minute and second.
 */
package com.solmeza.multi.entity;

/**
 * app 发起运动：恢复
 */
public class SwitchDataAppRestore {
    public int restore_hour;
    public int restore_minute;
    public int restore_second;

    public SwitchDataAppRestore() {
    }
}
