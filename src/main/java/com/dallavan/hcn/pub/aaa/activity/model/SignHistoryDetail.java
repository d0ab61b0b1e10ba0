/*
 * Holds the full detail of one signing record: resident identity and address, doctor, team and
 * organisation ids and names, the signing cycle, and request, check and cancel data. Every field
 * is a public String, so dates such as applyDt, checkDt and cancelDt stay as text. Only idCard and
 * idType have setters. Several fields have no accessor at all.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 签约记录的详情
 */
public class SignHistoryDetail extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String mpiId;
    public String teamId;
    /**
     * signId has no getter; it is read only through the public field.
     */
    public String signId;
    public String sex;
    public String street;
    public String tel;
    public String signCycle;
    public String personName;
    public String city;
    public String orgId;
    public String nowDate;
    public String province;
    public String district;
    public String doctorName;
    public String personGroup;
    public String idCard;
    public String orgName;
    public String doctorId;
    public String dob;
    public String protocolId;
    public String teamName;
    /**
     * contactName and contactPhone have no getters, so code that needs them reads the fields
     * directly.
     */
    public String contactName;
    public String contactPhone;
    public String status;
    public String idType;
    /**
     * cityOrgName and districtOrgName have no accessors; they are reachable only as public fields.
     */
    public String cityOrgName;
    public String districtOrgName;
    public String applyDt;
    public String checkDt;
    public String checkWay;
    public String resultDesc;
    /**
     * beginDate has no getter, unlike applyDt and checkDt, so it is read through the field.
     */
    public String beginDate;
    public String cancelDt;
    /**
     * cancelUser has no getter, although cancelDt has one.
     */
    public String cancelUser;
    public String socialSecurityNo;
    public String age;

    public String getMpiId() {
        return mpiId;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getSex() {
        return sex;
    }

    public String getStreet() {
        return street;
    }

    public String getTel() {
        return tel;
    }

    public String getSignCycle() {
        return signCycle;
    }

    public String getPersonName() {
        return personName;
    }

    public String getCity() {
        return city;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getNowDate() {
        return nowDate;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPersonGroup() {
        return personGroup;
    }

    public String getIdCard() {
        return idCard;
    }

    /**
     * idCard and idType are the only fields in this class with setters, so code that builds a
     * detail sets the rest through the public fields.
     */
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDob() {
        return dob;
    }

    public String getProtocolId() {
        return protocolId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getStatus() {
        return status;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdType() {
        return idType;
    }

    public String getApplyDt() {
        return applyDt;
    }

    public String getCheckDt() {
        return checkDt;
    }

    public String getCheckWay() {
        return checkWay;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getCancelDt() {
        return cancelDt;
    }

    public String getSocialSecurityNo() {
        return socialSecurityNo;
    }

    public String getAge() {
        return age;
    }
}
