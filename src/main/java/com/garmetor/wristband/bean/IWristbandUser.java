/*
 * Profile that a wristband connection needs from its user: id, sex, birthday, height, weight,
 * wearing side and two blood pressure values.
 */
package com.garmetor.wristband.bean;

import java.util.Date;

/**
 * 绑定或登录手环的用户资料
 */
public interface IWristbandUser {

    /**
     * 转换为字节后不超过28字节
     */
    String wristbandUserId();

    /**
     * @return true为男
     */
    boolean wristbandSex();

    Date wristbandBirthday();

    /**
     * 单位cm
     */
    int wristbandHeight();

    /**
     * 单位kg
     */
    int wristbandWeight();

    boolean wristbandWearLeft();

    int wristbandDiastolicPressure();

    int wristbandSystolicPressure();
}
