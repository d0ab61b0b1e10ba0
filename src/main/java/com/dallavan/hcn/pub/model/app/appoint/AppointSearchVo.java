/*
 * Carries one search hit as flat strings: a bizType plus ids and names for the doctor, department
 * and hospital, along with local and registration ids.
 */
package com.dallavan.hcn.pub.model.app.appoint;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 预约搜索的一条结果（医院、科室或医生）
 */
public class AppointSearchVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String bizType;
    public String doctorId;
    public String doctorName;
    public String hospitalName;
    public String departmentId;
    public String hospitalId;
    public String hosOrgCode;
    public String localDeptId;
    public String regDeptId;
    public String departmentName;
    public String localOrgId;
}
