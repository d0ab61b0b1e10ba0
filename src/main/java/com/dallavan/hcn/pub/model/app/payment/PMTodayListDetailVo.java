/*
 * Holds a doctor and department, the latter in a field spelled deptNmae, with a list of
 * PMTodayPayedVo entries.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

/**
 * 已缴单据明细：一位医生开的已缴费用
 */
public class PMTodayListDetailVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String doctorName;
    public String deptNmae;
    public List<PMTodayPayedVo> payedData;
}
