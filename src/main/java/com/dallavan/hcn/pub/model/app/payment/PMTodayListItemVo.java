/*
 * Holds one group row of the payment detail list. The type field decides the row kind. A type 0
 * row is a doctor header and a type 1 row is a fee group whose list holds its detail rows.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

/**
 * 支付明细列表的组：type 0 医生（不可展开），1 费用（展开为明细）
 */
public class PMTodayListItemVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public int type;
    public boolean isGroupChecked;
    public String doctorName;
    public String deptNmae;
    public String feeName;
    public String totalFee;
    public List<PMTodayChildItemVo> list;
}
