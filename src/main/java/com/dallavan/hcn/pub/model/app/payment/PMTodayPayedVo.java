/*
 * Holds one paid fee category: its name, its total as a string, and the detail lines in details.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

/**
 * 已缴的一类费用及其明细
 */
public class PMTodayPayedVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String feeName;
    public String totalFee;
    public List<PMTodayPayeddetailsVo> details;
}
