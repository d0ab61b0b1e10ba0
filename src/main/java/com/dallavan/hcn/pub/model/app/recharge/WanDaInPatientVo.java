package com.dallavan.hcn.pub.model.app.recharge;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 住院信息（住院预交金）
 */
public class WanDaInPatientVo extends BaseVo {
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
