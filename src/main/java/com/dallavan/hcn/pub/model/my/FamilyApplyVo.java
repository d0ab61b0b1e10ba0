/*
 * One family link application: its text, its result, and the application, master and member ids.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一条家庭成员关联申请
 */
public class FamilyApplyVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String content;
    public String result;
    public String applyId;
    public String masterId;
    public String memberId;
}
