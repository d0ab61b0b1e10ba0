/*
 * Holds one standard department's id and name, with the field names spelled stardardDept.
 */
package com.dallavan.hcn.pub.model;

/**
 * 标准科室（平台统一的科室分类）
 */
public class StandardDeptModelVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String stardardDeptId;
    public String stardardDeptName;
}
