/*
 * Holds one resident who can be signed for, with identity, phone, an address split into province,
 * city, district and street, birth date, sex, age and the apply id of a request. Every field is a
 * public String, so dates and age stay as the text they arrived as, and the class does no checks
 * or conversions.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 签约的居民（家庭成员）
 */
public class FamilymenberVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    /**
     * nowDate has a setter but no getter, so code that reads it must use the public field.
     */
    public String nowDate;
    /**
     * status is the only field here with both a getter and a setter listed first; like the others,
     * it takes any text without checks.
     */
    public String status;
    public String mpiId;
    public String personName;
    public String avatar;
    public String phoneNo;
    /**
     * isArchives has neither a getter nor a setter; it can only be read or written through the
     * public field.
     */
    public String isArchives;
    public String idType;
    public String idOrNo;
    public String address;
    public String province;
    public String city;
    public String district;
    public String street;
    public String sex;
    public String dob;
    public String age;
    /**
     * applyId ties this resident to a signing request; it stays null until it is set or filled in.
     */
    public String applyId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMpiId() {
        return mpiId;
    }

    public String getPersonName() {
        return personName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getIdType() {
        return idType;
    }

    public String getIdOrNo() {
        return idOrNo;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getSex() {
        return sex;
    }

    public String getDob() {
        return dob;
    }

    public String getAge() {
        return age;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNowDate(String nowDate) {
        this.nowDate = nowDate;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setIdOrNo(String idOrNo) {
        this.idOrNo = idOrNo;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
