/*
 * Extends SortListItemVo with specification, price, quantity, insurance type, usage and total fee
 * strings.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.cyclopedia.SortListItemVo;

/**
 * 支付明细列表的子项；点开是这一项的检验检查百科（itemName 在父类）
 */
public class PMTodayChildItemVo extends SortListItemVo {
    private static final long serialVersionUID = 1L;
    public String specification;
    public String price;
    public String quantity;
    public String medicalInsuranceType;
    public String usage;
    public String totalFee;
}
