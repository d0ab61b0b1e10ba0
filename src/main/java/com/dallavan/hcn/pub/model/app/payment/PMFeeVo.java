/*
 * Holds one fee's number, type code, type name and amount, all as strings.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一笔待缴的费用
 */
public class PMFeeVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String feeNo;
    public String feeTypeCode;
    public String feeType;
    public String fee;
}
