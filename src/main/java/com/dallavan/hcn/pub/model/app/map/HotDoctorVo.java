/*
 * Holds a doctor's ids, names, hospital, department, level, file id and disease name; avglevel is
 * the only non-string field, a float.
 */
package com.dallavan.hcn.pub.model.app.map;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 医生（打开医生主页时用）
 */
public class HotDoctorVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String doctorId;
    public String doctorName;
    public String departmentId;
    public String hospitalName;
    public String hospitalId;
    public String fullName;
    public String deptName;
    public String dlevel;
    public String fileId;
    public float avglevel;
    public String diseaseName;
}
