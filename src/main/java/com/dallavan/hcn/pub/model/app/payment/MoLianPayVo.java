package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class MoLianPayVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String ServerPayUrl;
    public String OrderAmount;
    public String RegisterNo;
    public String data;

    public String getData() {
        return data;
    }
}
