/*
 * Carries the item name, price, quantity and total as strings, plus a boolean isSeclect that
 * starts false.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 处方单的一项明细（药品、检查项目）；itemCode 为处方单号方括号中的项目代码
 */
public class PMHerbalMedicineDetailsVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String itemCode;
    public String itemName;
    public String price;
    public String quantity;
    public String totalFee;
    public boolean isSeclect;
}
