/*
 * Public-field holder for a pause time as hour, minute and second.
 */
package com.solmeza.multi.entity;

/**
 * app 发起的运动中设备要求暂停
 */
public class SwitchDataAppBlePause {
    public int pause_hour;
    public int pause_minute;
    public int pause_second;

    public SwitchDataAppBlePause() {
    }
}
