/*
 * One health activity: its id, its numeric activity type atype and its title.
 */
package com.dallavan.hcn.pub.model.service;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一项健康活动
 */
public class HealthyActivitiesVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String id;
    public int atype;
    public String title;
}
