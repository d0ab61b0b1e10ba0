/*
 * Adds further inpatient fields on top of InPatientVo. Being a subclass, an instance can be passed
 * wherever an InPatientVo is read, as the prepayment list page does.
 */
package com.dallavan.hcn.pub.model.app.recharge;

/**
 * 住院信息（住院预交金）；预缴清单页把它当作 InPatientVo 读
 */
public class WanDaInPatientVo extends InPatientVo {
    private static final long serialVersionUID = 1L;
    public String validFlag;
    public String patName;
    public String accBalance;
    public String hosCardNo;
    public String expensesAmount;
    public String prePaykAmount;
    public String OrgCode;
    public String patientID;
    public String areaCode;
}
