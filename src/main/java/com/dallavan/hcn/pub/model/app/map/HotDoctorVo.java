package com.dallavan.hcn.pub.model.app.map;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class HotDoctorVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String doctorId;
    public String doctorName;
    public String departmentId;
    public String hospitalName;
    public String hospitalId;
}
