/*
 * Returns a real-name verification state code together with the name and certificate number that
 * were submitted for checking.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 实名认证的审核状态（hcn.realNameVerifyService.verifyInfoQuery）：verifyState 0 审核中，1 通过，2 未通过；
 * 以及提交认证的姓名与证件号码
 */
public class AuthenticationQueryVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String verifyState;
    public String personName;
    public String certificateNo;
}
