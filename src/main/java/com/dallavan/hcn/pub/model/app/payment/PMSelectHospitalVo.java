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
}
