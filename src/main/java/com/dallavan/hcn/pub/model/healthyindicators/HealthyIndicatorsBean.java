/*
 * Groups health indicators under one type name. getItemList returns the same list object as the
 * public itemList field.
 */
package com.dallavan.hcn.pub.model.healthyindicators;

import java.util.List;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一类健康指标
 */
public class HealthyIndicatorsBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String typeName;
    public List<HealthyIndicatorsDataBean> itemList;

    public List<HealthyIndicatorsDataBean> getItemList() {
        return itemList;
    }
}
