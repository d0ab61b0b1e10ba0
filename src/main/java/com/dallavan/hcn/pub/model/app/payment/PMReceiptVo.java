/*
 * Holds one receipt's register and fee numbers, fee type and total as strings, selected item codes
 * as a single string, and tags as an int array.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一张待缴费的处方单
 */
public class PMReceiptVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String registerNo;
    public int[] tags;
    public String feeNo;
    public String selectItemCodes;
    public String feeTypeCode;
    public String feeType;
    public String totalFee;
    public String required;
}
