package com.dallavan.hcn.pub.model.app.recharge;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class RechargePayVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String payTime;
    public String payAmount;
}
