/*
 * Holds one line of a fee breakdown. Price, quantity and totalFee arrive as strings, so any
 * arithmetic needs them parsed first.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 费用明细的一项
 */
public class PMTodayPayeddetailsVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String itemName;
    public String specification;
    public String price;
    public String quantity;
    public String medicalInsuranceType;
    public String usage;
    public String totalFee;
}
