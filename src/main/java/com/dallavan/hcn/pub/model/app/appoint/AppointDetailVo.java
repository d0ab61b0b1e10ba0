/*
 * Holds one appointment's hospital, fee, area, doctor and department ids, evaluation id and add
 * flag, plus the full AppointHistoryVo record in odsRegprepare.
 */
package com.dallavan.hcn.pub.model.app.appoint;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 预约详情
 */
public class AppointDetailVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String orgName;
    public String charge;
    public String area;
    public String doctorName;
    public AppointHistoryVo odsRegprepare;
    public String evaluationId;
    public boolean addFlag;
    public String doctorId;
    public String deptId;
}
