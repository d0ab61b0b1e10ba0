package com.dallavan.hcn.pub.model.app.evaluate;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一次就诊的评价
 */
public class EvaluateListVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String businessId;
    public String doctName;
    public String id;
    public String deptName;
    public String orgName;
    public String regDt;
}
