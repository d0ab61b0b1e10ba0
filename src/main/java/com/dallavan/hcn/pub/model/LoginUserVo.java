/*
 * Holds the user id, user name and access token of a signed-in user.
 */
package com.dallavan.hcn.pub.model;

/**
 * 登录用户（为 null 时是游客）
 */
public class LoginUserVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String userId;
    public String userName;
    // 登录时返回的令牌（保存在 LocalDataUtil）
    public String accessToken;
}
