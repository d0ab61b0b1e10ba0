/*
 * Holds an appointment's start and end time, doctor name and organization name as strings.
 */
package com.dallavan.hcn.pub.model.app.appoint;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 今日的预约
 */
public class AppointTodyListVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String startDt;
    public String endDt;
    public String doctorName;
    public String organizationName;
}
