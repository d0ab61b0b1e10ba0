/*
 * Holds one slot's id, date, start and end time and fee as strings; leftNum is its only numeric
 * field.
 */
package com.dallavan.hcn.pub.model.app.appoint;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一个号源：某医生（或科室普通门诊）某天某时段的号，含挂号费与余号
 */
public class AppointSourceVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String id;
    public String workDate;
    public String startDt;
    public String endDt;
    public String regFee;
    public int leftNum;
}
