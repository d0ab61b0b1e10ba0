/*
 * A flat record joining a hospital (id, name, level, nature, distance, org code), its registration
 * department (local and registration ids, name) and one doctor's name, level, introduction,
 * speciality and image url; every field is a string.
 */
package com.dallavan.hcn.pub.model.app.appoint;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 有某个标准科室号源的医生（及其医院、挂号科室）
 */
public class AppointStandardDeptDocVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String fullName;
    public String level;
    public String nature;
    public String distance;
    public String hosOrgCode;
    public String localDeptId;
    public String regDeptId;
    public String regDeptName;
    public String localDoctorId;
    public String doctorName;
    public String doctorLevel;
    public String doctorIntroduce;
    public String doctSpeciality;
    public String doctorImageUrl;
}
