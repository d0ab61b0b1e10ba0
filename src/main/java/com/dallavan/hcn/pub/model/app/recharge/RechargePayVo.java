/*
 * Records one prepayment top-up as a payment time and an amount, both strings.
 */
package com.dallavan.hcn.pub.model.app.recharge;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一次住院预交金充值
 */
public class RechargePayVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String payTime;
    public String payAmount;
}
