package com.dallavan.hcn.pub.model;

/**
 * 登录用户（为 null 时是游客）
 */
public class LoginUserVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String userId;
    public String userName;
}
