package com.landicorp.android.landibandb3sdk.bean;

/**
 * Stand-in for the Landi B3 band SDK's (no registry serves it) wearer's profile: height (cm), weight (kg),
 * birthday (yyyyMM), sex.
 */
public class LDPersonalInfo {
    public enum SEX {
        SEX_MALE, SEX_FEMALE
    }

    private int height = 170;
    private int weight = 60;
    private String birthday = "199001";
    private SEX sex = SEX.SEX_MALE;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public SEX getSex() {
        return sex;
    }

    public void setSex(SEX sex) {
        this.sex = sex;
    }
}
