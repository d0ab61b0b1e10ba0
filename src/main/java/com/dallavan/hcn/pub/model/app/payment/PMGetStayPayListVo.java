/*
 * Groups a patient's PMReceiptVo fee records with the visit's department, doctor, diagnosis date,
 * payment group, patient id and area code.
 */
package com.dallavan.hcn.pub.model.app.payment;

import java.util.List;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一个就诊人的待缴费记录
 */
public class PMGetStayPayListVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public List<PMReceiptVo> feeRecords;
    public String deptName;
    public String doctorName;
    public String diagnosisDate;
    public String paymentGroup;
    public String patientId;
    public String areaCode;
}
