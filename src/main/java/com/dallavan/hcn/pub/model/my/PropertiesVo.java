/*
 * User properties: a boxed Boolean for authentication, which can be null when absent, plus hotline
 * numbers and an invite code.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 用户属性
 */
public class PropertiesVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    // 是否已实名认证
    public Boolean authentication;
    // 服务热线，逗号分隔
    public String telephone;
    // 邀请码
    public String inviteCode;
}
