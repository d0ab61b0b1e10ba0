/*
 * Passed between screens as the serializable "hosVo" argument; the queue pages read only orgId
 * from it. hasSign and hasQueue are booleans, and every other field is a string.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 可选的医院（缴费、排队、住院等服务）
 */
public class PMSelectHospitalVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String fullName;
    public boolean hasSign;
    public boolean hasQueue;
    public String orgId;
    public String branchCourtsId;
    // 预约挂号的医院列表（按距离）另有的字段
    public String distance;
    public String regPhone;
    public String contactNo;
    public String level;
    public String nature;
    public String hosOrgFlag;
    public String address;
    public String hosOrgCode;
    public String openFlag;
    public String avatarField;
}
