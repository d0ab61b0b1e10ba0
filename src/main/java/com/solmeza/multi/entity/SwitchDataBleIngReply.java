/*
 * Holds a status and a distance; only distance has a getter.
 */
package com.solmeza.multi.entity;

/**
 * app 对设备运动进行中的回复，带手机测得的距离
 */
public class SwitchDataBleIngReply {
    public int status;
    public int distance;

    public SwitchDataBleIngReply() {
    }

    public int getDistance() {
        return distance;
    }
}
