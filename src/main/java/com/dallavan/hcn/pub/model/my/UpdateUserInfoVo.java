/*
 * Result of saving the profile: the assigned mpiId and the health card issued with it.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 保存个人信息的结果：平台分配的 mpiId 与随之开通的居民健康卡
 */
public class UpdateUserInfoVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String mpiId;
    public CardVo healthCard;
}
