package com.dallavan.hcn.pub.model.healthyindicators;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class HealthyIndicatorsDataBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String hpiName;
    public String lowerLimit;
    public String upperLimit;
    public String hpiUnit;
}
