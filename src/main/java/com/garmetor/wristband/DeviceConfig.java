/*
 * Mutable copy of a user's profile that implements IWristbandUser by handing back its
 * package-private fields unchanged. Code in the same package fills the fields directly, and each
 * wristband getter reads exactly one of them back.
 */
package com.garmetor.wristband;

import com.garmetor.wristband.bean.IWristbandUser;

import java.util.Date;

/**
 * 连接流程使用的用户资料副本
 */
class DeviceConfig implements IWristbandUser {

    String userId;
    /**
     * true means male, matching the meaning of IWristbandUser.wristbandSex.
     */
    boolean sex;
    /**
     * This is null until it is assigned, and the getter returns it as it is.
     */
    Date birthday;
    int height;
    int weight;
    boolean wearLeft;
    int diastolicPressure;
    int systolicPressure;

    @Override
    public String wristbandUserId() {
        return userId;
    }

    @Override
    public boolean wristbandSex() {
        return sex;
    }

    @Override
    public Date wristbandBirthday() {
        return birthday;
    }

    @Override
    public int wristbandHeight() {
        return height;
    }

    @Override
    public int wristbandWeight() {
        return weight;
    }

    @Override
    public boolean wristbandWearLeft() {
        return wearLeft;
    }

    @Override
    public int wristbandDiastolicPressure() {
        return diastolicPressure;
    }

    @Override
    public int wristbandSystolicPressure() {
        return systolicPressure;
    }
}
