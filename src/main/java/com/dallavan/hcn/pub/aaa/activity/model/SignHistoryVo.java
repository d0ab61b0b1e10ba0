/*
 * Holds one row of a signing history list: the doctor, team and organisation with their ids, the
 * resident's name, id document, avatar and address, plus the status, apply date, apply id and
 * signing cycle. Every field is a public String with a getter, and there are no setters.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一条签约记录
 */
public class SignHistoryVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String doctorName;
    public String applyDt;
    public String orgName;
    /**
     * typeName is the only field without a getter; it must be read through the public field.
     */
    public String typeName;
    public String teamName;
    public String personName;
    public String status;
    public String applyId;
    public String idType;
    public String mpiId;
    public String street;
    public String idOrNo;
    public String avatar;
    public String city;
    public String address;
    public String province;
    public String district;
    public String signCycle;
    public String teamId;
    public String orgId;
    public String doctorId;

    public String getDoctorName() {
        return doctorName;
    }

    public String getApplyDt() {
        return applyDt;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getPersonName() {
        return personName;
    }

    public String getStatus() {
        return status;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getIdType() {
        return idType;
    }

    public String getMpiId() {
        return mpiId;
    }

    public String getStreet() {
        return street;
    }

    public String getIdOrNo() {
        return idOrNo;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    public String getSignCycle() {
        return signCycle;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getDoctorId() {
        return doctorId;
    }
}
