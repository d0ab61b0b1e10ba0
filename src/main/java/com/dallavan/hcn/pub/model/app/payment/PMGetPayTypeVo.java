/*
 * Both fields are raw strings, and nothing here splits apiArgs.
 */
package com.dallavan.hcn.pub.model.app.payment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 机构的支付方式：payType 02 支付宝，03 微信，04 银联；apiArgs 为支付平台参数（&分隔）
 */
public class PMGetPayTypeVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String payType;
    public String apiArgs;
}
