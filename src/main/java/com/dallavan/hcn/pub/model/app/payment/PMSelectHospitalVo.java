package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class PMSelectHospitalVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String fullName;
    public boolean hasSign;
    public boolean hasQueue;
    public String orgId;
    public String branchCourtsId;
}
