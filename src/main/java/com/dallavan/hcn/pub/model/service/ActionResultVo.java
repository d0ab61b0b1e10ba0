/*
 * Carries the outcome remark of a like or favorite action, along with the current like and
 * favorite flags.
 */
package com.dallavan.hcn.pub.model.service;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 资讯的点赞、收藏状态
 */
public class ActionResultVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    // 操作结果："0" 表示已点赞 / 已收藏
    public String remark;
    // 是否已点赞、已收藏
    public boolean likes;
    public boolean mark;
}
