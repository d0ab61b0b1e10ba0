/*
 * Holds the pay url, order amount, register number and a data string; the field names start with
 * capitals, and getData simply returns data.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 收银台（墨莲）的支付地址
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
