/*
 * Mutable holder of five string fields with matching getters and setters. Nothing is parsed or
 * validated, and each field stays null until set.
 */
package com.briririo.blesdk.business.bean;

/**
 * 测量所需的用户与秤的信息，随测量结果一起提交到体脂接口
 */
public class RequestData {
    //用户id
    private String userid;
    //身高 cm
    private String height;
    //年龄
    private String age;
    //性别 0-女 1-男
    private String gender;
    //秤的mac地址
    private String mac;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Accepts any string; the 0/1 coding in the field note is not enforced.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
