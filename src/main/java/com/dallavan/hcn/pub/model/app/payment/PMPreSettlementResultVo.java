/*
 * Returns a precalculation id and a result message, along with a duplicated list of strings.
 */
package com.dallavan.hcn.pub.model.app.payment;

import java.util.List;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 缴费预结算的结果
 */
public class PMPreSettlementResultVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public List<String> duplicated;
    public String precalId;
    public String resultMessage;
}
