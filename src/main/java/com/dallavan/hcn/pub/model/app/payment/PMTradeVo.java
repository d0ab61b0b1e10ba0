/*
 * Carries a trade number and the tradeInfo string that is handed to the payment SDK.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 交易：交易号与交给支付 SDK 的支付信息
 */
public class PMTradeVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String tradeNo;
    public String tradeInfo;
}
