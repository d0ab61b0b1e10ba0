/*
 * Holds one sign record. It ties a patient's main index id to a doctor, team, organisation,
 * protocol and tenant, and adds contact, apply and local-id fields. Almost every member is a plain
 * getter or setter. The exception is getApplyIdLong, which turns the String apply id into a Long
 * and returns 0 whenever the text cannot be read as a number.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 签约信息对象
 */
public class SignInfo extends BaseVo {
    private String applyId;//签约ID
    private String mpiId;//主索引
    private String doctorId;//医生ID
    private String teamId;//团队id
    /**
     * A separate field from doctorname below; the two differ only in case and have their own
     * accessors, so setting one does not change the other.
     */
    private String doctorName;//医生名
    private String protocolId;//签约协议ID
    private String signCycle;//签约有效期限
    /**
     * Primitive int, so an unset status reads as 0; this class defines no meaning for particular
     * values.
     */
    private int status;
    private String orgId;//隶属机构ID
    private String orgName;//隶属机构名称
    /**
     * phoneNo and tel are independent fields with no link between them.
     */
    private String phoneNo;//电话号码
    private String tenantId;//租户id
    private String applyUser;
    private String applyDt;
    private String tel;
    private String personGroup;//签约人群
    private String socialSecurityNo;
    private String localOrgId;//本地机构id
    private String localDoctorId;//本地医生id
    /**
     * Lower-case teamname is the only team-name field; it is set separately from teamId.
     */
    private String teamname;
    private String doctorname;

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getApplyId() {
        return applyId;
    }

    /**
     * Parses applyId as a signed decimal long. For example "12345" gives 12345, while null or
     * empty text skips parsing and "abc" or a value too large for a long such as
     * "99999999999999999999" throws and is caught. Every failure returns 0, so a real id of 0
     * cannot be told apart from a failure. The result is a boxed Long that is never null.
     */
    public Long getApplyIdLong(){
        Long l = 0L;
        if (!StringUtil.isEmpty(applyId)) {
            try {
                // Any exception from parsing is caught below, and l keeps its starting value of 0.
                l = Long.parseLong(applyId);
            } catch (Exception e) {
                // not a number: fall back to 0
            }
        }
        return l;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public String getSocialSecurityNo() {
        return socialSecurityNo;
    }

    public void setSocialSecurityNo(String socialSecurityNo) {
        this.socialSecurityNo = socialSecurityNo;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getLocalDoctorId() {
        return localDoctorId;
    }

    public void setLocalDoctorId(String localDoctorId) {
        this.localDoctorId = localDoctorId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getLocalOrgId() {
        return localOrgId;
    }

    public void setLocalOrgId(String localOrgId) {
        this.localOrgId = localOrgId;
    }

    public String getPersonGroup() {
        return personGroup;
    }

    public void setPersonGroup(String personGroup) {
        this.personGroup = personGroup;
    }

    public String getSignCycle() {
        return signCycle;
    }

    public void setSignCycle(String signCycle) {
        this.signCycle = signCycle;
    }

    public String getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(String protocolId) {
        this.protocolId = protocolId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getApplyUser() {
        return applyUser;
    }

    public void setApplyUser(String applyUser) {
        this.applyUser = applyUser;
    }

    public String getApplyDt() {
        return applyDt;
    }

    public void setApplyDt(String applyDt) {
        this.applyDt = applyDt;
    }
}
