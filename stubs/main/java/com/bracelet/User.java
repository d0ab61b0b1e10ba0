package com.bracelet;

import com.garmetor.wristband.bean.IWristbandUser;

import java.util.Date;

/**
 * Stand-in for the wristband vendor's demo user class (com.bracelet.User, absent from the tree): the profile
 * BraceletSdkInfo hands to com.garmetor.wristband when it binds or logs in to the band, as an IWristbandUser.
 * 绑定或登录手环时交给手环的用户资料
 */
public class User implements IWristbandUser {

    private int id;
    private boolean sex;
    private Date birthday;
    private int height;
    private int weight;
    private boolean wearLeft;

    public void setId(int id) {
        this.id = id;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setWearLeft(boolean wearLeft) {
        this.wearLeft = wearLeft;
    }

    @Override
    public String wristbandUserId() {
        return String.valueOf(id);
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
        return 0;
    }

    @Override
    public int wristbandSystolicPressure() {
        return 0;
    }
}
