/*
 * Keeps bedCount and freeCount as ints so they can be compared directly, while distance and
 * updateTime stay strings.
 */
package com.dallavan.hcn.pub.model.app.map;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一家医院的产床：总数、空床数、更新时间，以及医院的地址、电话、离我的距离（米）
 */
public class BornBedVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String fullName;
    public String localOrgId;
    public String address;
    public String distance;
    public int bedCount;
    public int freeCount;
    public String updateTime;
}
