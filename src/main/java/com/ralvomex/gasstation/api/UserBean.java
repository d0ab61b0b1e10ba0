/*
 * Serializable user record with getters and setters; avatar and birthday have getters only, and
 * getSexValue maps the sex text to a number.
 */
package com.ralvomex.gasstation.api;

import java.io.Serializable;

/**
 * 健康检测机的用户：身份证、手机、姓名、性别（"男"/"女"）、头像、生日
 */
public class UserBean implements Serializable {

    /**
     * A fixed version id keeps serialized forms readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String idcard;
    private String mobile;
    private String name;
    private String sex;
    private String avatar;
    private String birthday;

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * 性别的编码：1 男，2 女，0 未知
     */
    public int getSexValue() {
        // Exact match only: null or any other text gives 0.
        return "男".equals(sex) ? 1 : ("女".equals(sex) ? 2 : 0);
    }
}
