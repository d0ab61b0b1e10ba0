/*
 * A flat record of a hospital with its address and distance, the matching registration
 * department's ids and name, and a key department's code and name; every field is a string.
 */
package com.dallavan.hcn.pub.model.app.appoint;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 有某个标准科室号源的医院（及其对应的挂号科室）
 */
public class AppointStandardDeptHosVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String fullName;
    public String level;
    public String nature;
    public String distance;
    public String address;
    public String hosOrgCode;
    public String localDeptId;
    public String regDeptId;
    public String regDeptName;
    public String keyDeptCode;
    public String keyDeptName;
}
