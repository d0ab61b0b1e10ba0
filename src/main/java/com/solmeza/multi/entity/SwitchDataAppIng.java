/*
 * Public-field holder for in-progress values of an app session.
 */
package com.solmeza.multi.entity;

/**
 * app 发起运动：进行中
 */
public class SwitchDataAppIng {
    public int duration;
    public int calories;
    public int distance;
    public int status;

    public SwitchDataAppIng() {
    }
}
