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

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getAgevalue() {
        return agevalue;
    }

    public void setAgevalue(int agevalue) {
        this.agevalue = agevalue;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
