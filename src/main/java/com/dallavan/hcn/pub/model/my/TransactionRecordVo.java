/*
 * One transaction row. The payType field holds the code, tradeTypeText holds the readable type and
 * totalFee holds the amount as a string.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一条交易记录：完成时间、金额、交易类型、支付方式（02 支付宝，03 微信，04 银联）
 */
public class TransactionRecordVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String finishedTime;
    public String totalFee;
    public String tradeTypeText;
    public String payType;
}
