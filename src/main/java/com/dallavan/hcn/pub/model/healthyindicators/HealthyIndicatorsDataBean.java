/*
 * One indicator with its unit and its lower and upper limits, all kept as strings rather than
 * numbers.
 */
package com.dallavan.hcn.pub.model.healthyindicators;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一项健康指标及其范围
 */
public class HealthyIndicatorsDataBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String hpiName;
    public String lowerLimit;
    public String upperLimit;
    public String hpiUnit;
}
