/*
 * Holds an appointment's execution record: execution id, actual date, service person, place, way
 * and description, all as strings.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import com.dallavan.hcn.pub.model.BaseVo;

public class OrderDetailsServiceVo extends BaseVo {
    /// 执行id
    public String exeId;
    /// 实际服务日期
    public String servceActDate;
    public String servicePersonId;
    public String servicePersonName;

    /// 服务地点
    public String exeAddr;
    /// 执行方式
    public String exeWay;
    /// 执行描述
    public String exeDesc;
}
