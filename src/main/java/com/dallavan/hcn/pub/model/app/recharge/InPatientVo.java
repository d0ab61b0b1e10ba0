/*
 * Holds an inpatient's name, total prepaid amount, organization and admission serial number, plus
 * the list of prepayment records.
 */
package com.dallavan.hcn.pub.model.app.recharge;

import java.util.List;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 住院病人及其预交金记录
 */
public class InPatientVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String patientName;
    public String payedAmount;
    public List<Records> records;
    public String orgId;
    public String inpatientSerialNo;

    /** 住院费用的一条记录 */
    public static class Records extends BaseVo {
        private static final long serialVersionUID = 1L;
        public String payTime;
        public String payAmount;
    }
}
