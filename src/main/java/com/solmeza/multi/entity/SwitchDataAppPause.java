/*
 * Public-field holder for a pause time as hour, minute and second.
 */
package com.solmeza.multi.entity;

/**
 * app 发起运动：暂停
 */
public class SwitchDataAppPause {
    public int pause_hour;
    public int pause_minute;
    public int pause_second;

    public SwitchDataAppPause() {
    }
}
