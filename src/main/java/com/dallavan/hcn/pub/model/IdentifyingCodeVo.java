/*
 * Carries a return code and message pair, both as strings.
 */
package com.dallavan.hcn.pub.model;

/**
 * 支付密码设置（PayPwdMng）与验证码类请求的返回
 */
public class IdentifyingCodeVo extends BaseVo {
    private static final long serialVersionUID = 1L;

    public String retCode;
    public String retMsg;
}
