/*
 * Holds the values sent when ending a session; duration has no getter and is read or set only
 * through its public field.
 */
package com.solmeza.multi.entity;

/**
 * app 发起运动：结束，is_save 为 0 不保存
 */
public class SwitchDataAppEnd {
    public int duration;
    public int calories;
    public int distance;
    public int is_save;

    public SwitchDataAppEnd() {
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public int getIs_save() {
        return is_save;
    }
}
