/*
 * Describes one paid receipt: fee and invoice numbers, fee type and code, total, description, pay
 * date, collector, execute flag, barcode, and the patient's name, sex and age, plus a list of
 * GuideVo entries.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

/**
 * 今日已缴费的一张单据
 */
public class PMGetAlreadyPayListVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String feeNo;
    public String invoiceNo;
    public String feeType;
    public String feeTypeCode;
    public String totalFee;
    public String feeDesc;
    public String payedDate;
    public String tollCollectorName;
    public String executeFlag;
    public String barCode;
    public String patientName;
    public String sex;
    public String age;
    /**
     * A list field, so it stays null until set and must be checked before iterating.
     */
    public List<GuideVo> guides;

    /**
     * 取药、检查的指引：项目与地点
     */
    public static class GuideVo extends BaseVo {
        private static final long serialVersionUID = 1L;
        public String itemName;
        public String address;
    }
}
