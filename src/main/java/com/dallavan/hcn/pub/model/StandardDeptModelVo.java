package com.dallavan.hcn.pub.model;

/**
 * 标准科室（平台统一的科室分类，一级科室的 stardardDeptPid 为空）
 */
public class StandardDeptModelVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String stardardDeptId;
    public String stardardDeptCode;
    public String stardardDeptName;
    public String stardardDeptPid;
}
