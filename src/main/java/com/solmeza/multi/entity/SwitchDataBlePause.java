/*
 * Public-field holder for a pause time as hour, minute and second.
 */
package com.solmeza.multi.entity;

/**
 * 设备发起的运动暂停
 */
public class SwitchDataBlePause {
    public int pause_hour;
    public int pause_minute;
    public int pause_second;

    public SwitchDataBlePause() {
    }
}
