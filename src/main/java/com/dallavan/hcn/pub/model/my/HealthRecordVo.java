/*
 * One visit in the health record: date, organization, department and diagnosis, all as strings.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 档案中的一次就诊：门诊、住院或体检
 */
public class HealthRecordVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String visitDate;
    public String orgName;
    public String deptName;
    public String diagnosis;
}
