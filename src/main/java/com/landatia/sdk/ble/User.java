/*
 * Holds the profile a scale measures against. ScalesUtils sends each field as one byte and
 * compares the echoed result frame with it, so values above 255 can never match.
 */
package com.landatia.sdk.ble;

/**
 * 称重用户：年龄、身高(cm)、性别(1 男，2 女)
 */
public class User {
    private int age;
    private int height;
    private int sex;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
