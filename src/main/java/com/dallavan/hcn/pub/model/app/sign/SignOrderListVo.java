/*
 * Holds one appointment that can be checked in: department, doctor, time window, the pickFlag
 * state and, once picked, the queue number.
 */
package com.dallavan.hcn.pub.model.app.sign;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 可签到取号的一条预约：pickFlag "0" 未取号、"1" 已取号（queueNo 为排队号）
 */
public class SignOrderListVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String id;
    public String regDeptName;
    public String doctorName;
    public String name;
    public String startDt;
    public String endDt;
    public String pickFlag;
    public String queueNo;
}
