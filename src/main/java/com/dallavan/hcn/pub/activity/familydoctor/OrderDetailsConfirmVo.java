/*
 * Holds an appointment's confirmation record: confirmer, date, method, execution way and the
 * service person's name.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import com.dallavan.hcn.pub.model.BaseVo;

public class OrderDetailsConfirmVo extends BaseVo {
    /// 确认人id
    public String chkUserId;
    /// 确认人姓名
    public String chkUserName;
    /// 确认日期
    public String chkDt;
    /// 确认方式
    public String chkInfo;
    /// 执行方式
    public String exeWay;
    public String servicePersonName;
}
