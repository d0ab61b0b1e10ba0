/*
 * Bundles the two lists shown in the home page ticker: family member applications and appointment
 * reminders.
 */
package com.dallavan.hcn.pub.model.my;

import java.util.List;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 首页的滚动消息：家庭成员申请与预约提醒
 */
public class AppointAndApplyMesVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    // 家庭成员申请
    public List<FamilyApplyVo> applyVos;
    // 预约提醒
    public List<AppointMesVo> regprepareVos;
}
