/*
 * Holds one service plan entry: the planned service and its date, the appointment, package and
 * contract it belongs to, reminder texts and send flags for doctor and resident, and the
 * resident's name and age. It has no behaviour beyond its fields.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 服务计划vo
 */
public class SerivicePlanVo extends BaseVo{
    /**
     * 签约服务计划执行ID
     */
    public int execPlanId;
    /**
     * 签约服务项目ID
     */
    public int serviceId;
    /**
     * 签约服务项目名称
     */
    public String serviceName;
    /**
     * 服务计划日期
     */
    public String execPlanDate;
    /**
     * 预约ID
     */
    public int apptId;
    /**
     * 签约特约签约详情签约服务ID
     */
    public int signServiceId;
    /**
     * 提醒医生
     */
    public String doctorMessage;
    /**
     * 提醒客户
     */
    public String mpiMessage;
    /**
     * 提醒医生发送标志
     */
    public String doctorSendFlag;
    /**
     * 提醒客户发送标志
     */
    public String mpiSendFlag;
    /**
     * 执行标志
     */
    public String execFlag;
    /**
     * 计划来源
     */
    public String planSource;
    /**
     * 标准服务ID
     */
    public int spServiceId;
    /**
     * 发送标志
     */
    public String sendFlag;
    /**
     * 居民ID
     */
    public String mpiId;
    /**
     * 特约服务包ID
     */
    public int spPackId;
    /**
     * 特约服务包
     */
    public String spPackName;
    /**
     * 客户名称
     */
    public String personName;
    /**
     * 年龄
     */
    public int age;
    /**
     * 签约电子合同ID
     */
    public String spId;
    /**
     * 签约电子合同
     */
    public String spName;
    /**
     * 服务执行类型
     */
    public String spType;
    /**
     * 服务执行类型
     */
    public String spTypeText;
    /**
     * 租户ID
     */
    public String tenantId;

    /**
     * Leaves every field at its default, so int ids such as execPlanId, apptId and spPackId read
     * as 0 and strings as null until they are set; an unset id then looks the same as a real 0.
     */
    public SerivicePlanVo(){

    }
}
