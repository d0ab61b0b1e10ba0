/*
 * Stores the measuring user's profile and converts it to the scale library's BleUser. build sets
 * every field at once and returns this for chaining. toBleUser maps the gender text to a numeric
 * code and copies id, height, birthday, athlete type and clothes weight. Shape and goal stay on
 * QNUser and are read only through their getters.
 */
package com.yolanda.health.qnblesdk.out;

import com.dravanex.scale.model.BleUser;
import com.yolanda.health.qnblesdk.constant.UserGoal;
import com.yolanda.health.qnblesdk.constant.UserShape;

import java.util.Date;

/**
 * 测量的用户，由 QNBleApi.buildUser 检查参数后生成。gender 为 "male" 或 "female"，身高单位厘米。
 */
public class QNUser {

    private String userId;
    private int height;
    private String gender;
    private Date birthDay;
    private int athleteType;
    private UserShape userShape;
    private UserGoal userGoal;
    private double clothesWeight;

    /**
     * No checks happen here; every value is stored exactly as given.
     */
    public QNUser build(String userId, int height, String gender, Date birthDay, int athleteType,
                        UserShape userShape, UserGoal userGoal, double clothesWeight) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        return this;
    }

    /** 转为秤的用户，性别不是 male/female 时返回null */
    public BleUser toBleUser(QNUser user) {
        // Every value is read from the argument, not from this object, so a.toBleUser(b) converts
        // b.
        int gender;
        // Matching is exact and case-sensitive: "male" gives 1 and "female" gives 0, while "Male"
        // or null returns null.
        if ("male".equals(user.gender)) {
            gender = 1;
        } else if ("female".equals(user.gender)) {
            gender = 0;
        } else {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setUserId(user.userId);
        bleUser.setHeight(user.height);
        bleUser.setGender(gender);
        bleUser.setBirthday(user.birthDay);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setClothesWeight(user.clothesWeight);
        return bleUser;
    }

    public int getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    @Override
    public String toString() {
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender + "', birthDay=" + birthDay
                + ", athleteType=" + athleteType + ", userShape=" + userShape + ", userGoal=" + userGoal
                + ", clothesWeight=" + clothesWeight + '}';
    }
}
