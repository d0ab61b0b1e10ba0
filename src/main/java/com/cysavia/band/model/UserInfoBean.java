/*
 * Read-only holder of height, weight, age and sex; with no setters or constructor, unset fields
 * read as zero.
 */
package com.cysavia.band.model;

/**
 * 用户体征信息（手环计算运动数据用）
 */
public class UserInfoBean {

    /** 身高 cm */
    private double height;
    /** 体重 kg */
    private double weight;
    /** 年龄 */
    private int agevalue;
    /** 性别 */
    private int sex;

    public double getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    public int getAgevalue() {
        return agevalue;
    }

    public int getSex() {
        return sex;
    }
}
