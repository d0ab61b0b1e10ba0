/*
 * Holds a user's profile as returned by the platform: identity, contact details, address codes
 * with their display texts, body measures, coded attributes and habits. Every field is a string
 * except the certificate object. getSexValue turns the sex code into display text.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;
import com.dallavan.hcn.pub.model.CertificateVo;

/**
 * 用户个人信息（mpiId 为空表示还未完善信息）
 */
public class UserInfoVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String mpiId;
    public String personName;
    public CertificateVo certificate;
    // 性别 1 男 2 女
    public String sex;
    public String dob;
    public String phoneNo;
    public String avatar;
    public String nationality;
    public String province;
    public String city;
    public String district;
    public String street;
    public String streetText;
    public String address;
    public String provinceText;
    public String cityText;
    public String districtText;
    // 居民健康卡号
    public String virtualCardNum;
    // 身高(cm)、体重(kg)
    public String height;
    public String weight;
    // 血型、婚姻状况、职业的代码
    public String bloodType;
    public String maritalStatus;
    public String profession;
    // 生活习惯：运动、饮酒、吸烟、饮食
    public String exerciseHabits;
    public String drinkingHabits;
    public String smokingHabits;
    public String dietHabits;

    /**
     * 性别的文字：1 男，2 女，其他为 ""
     */
    public String getSexValue() {
        // equals is called on the literal, so a null sex falls through to "" without an exception.
        // For example, "1" gives 男, while "3" or null gives "".
        if ("1".equals(sex)) {
            return "男";
        } else if ("2".equals(sex)) {
            return "女";
        }
        return "";
    }
}
