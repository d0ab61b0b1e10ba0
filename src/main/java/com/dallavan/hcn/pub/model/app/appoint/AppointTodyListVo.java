package com.dallavan.hcn.pub.model.app.appoint;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class AppointTodyListVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String startDt;
    public String endDt;
    public String doctorName;
    public String organizationName;
}
