/*
 * One appointment record, held as flat strings: department, doctor, hospital, patient identity and
 * card, times, and clinic, fail, status and payment state. Only evaluationFlag is a boolean, and
 * leftLockTime is a number.
 */
package com.dallavan.hcn.pub.model.app.appoint;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一条预约挂号记录
 */
public class AppointHistoryVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String regDeptName;
    public String reviewFlag;
    public String localDoctorId;
    public String seqId;
    public String orgId;
    public String id;
    public boolean evaluationFlag;
    public String payWay;
    public String hosOrgCode;
    public String organizationName;
    public String deptRegName;
    public String regName;
    public String doctorName;
    public String regDt;
    public String doctorLevel;
    public String identityType;
    public String identityNo;
    public String cardNo;
    public String cardType;
    public String startDt;
    public String endDt;
    public String clinicFlag;
    public String failFlag;
    public String status;
    public String payStatus;
    public String payTimeLimitStatus;
    public String payShowTime;
    /**
     * A boxed Long, so it is null until set, and unboxing it unchecked would throw.
     */
    public Long leftLockTime;
    public String workDate;
}
