/*
 * Value object holding the payment platform's URL and app id as public fields.
 */
package com.dallavan.hcn.pub.activity.base;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 支付平台地址与应用 id（hcn.diagnosisPayTrade.getPayPlateFormUrl）
 */
public class PayPlateUrlVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String payPlateFormUrl;
    public String appid;
}
