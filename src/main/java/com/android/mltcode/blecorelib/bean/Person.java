/*
 * User profile read through getters; sex defaults to MALE and age, height, weight and walkUnit to
 * 0.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * 用户信息：身高厘米，体重千克，步长厘米
 */
public class Person {
    public enum Sex {
        MALE, FEMALE
    }

    private Sex sex = Sex.MALE;
    private int age;
    private int height;
    private int weight;
    private int walkUnit;

    public Sex getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getWalkUnit() {
        return walkUnit;
    }
}
