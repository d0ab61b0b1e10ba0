/*
 * Holds the order's organization, total, pay type and trade type, and the patient and inpatient
 * identifiers, all as strings.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 缴费订单
 */
public class PMOrderVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String totalFee;
    public String payType;
    public String tradeType;
    public String patientName;
    public String bedNo;
    public String idCard;
    public String inpatientSerialNo;
    public String inpatientNo;
}
