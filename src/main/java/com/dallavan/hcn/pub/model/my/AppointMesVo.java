/*
 * One appointment reminder: registration name, organization and start time as strings.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 首页的预约提醒
 */
public class AppointMesVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String regName;
    public String organizationName;
    public String startDt;
}
