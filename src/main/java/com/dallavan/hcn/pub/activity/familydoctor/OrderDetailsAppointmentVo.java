/*
 * Holds the appointment part of an order's details (ids, dates, team, names, remark, status code
 * and the booker's name), all as strings.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import com.dallavan.hcn.pub.model.BaseVo;

public class OrderDetailsAppointmentVo extends BaseVo {
    /// 预约id
    public String apptId;
    /// 预约日期
    public String apptDt;
    /// 服务日期
    public String servceDate;
    /// 预约团队id
    public String teamId;
    /// 预约团队名称
    public String teamName;

    /// 预约名称
    public String appointment;
    /**
     * Service and package names, kept alongside the appointment name.
     */
    public String serviceName;
    public String packName;
    /// 备注
    public String remark;

    /// 预约状态（10预约 20确定 30执行 90取消）
    public String apptStatus;

    public String tenantId;
    public String spServiceId;
    public String spPackId;
    /// 预约者姓名
    public String personName;
}
