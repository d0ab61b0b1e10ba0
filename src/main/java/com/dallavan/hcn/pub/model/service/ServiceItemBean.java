/*
 * Public-field holder for one service item, with its name, description, codes, package ids and use
 * counts.
 */
package com.dallavan.hcn.pub.model.service;

import com.dallavan.hcn.pub.model.BaseVo;

public class ServiceItemBean extends BaseVo {
    /**
     * serviceId : 1
     * serviceName : 处置医嘱
     * serviceDesc : 医生根据患者的病情和患者一起交流分析、协商沟通其接下来的服务计划流程制定出了下一个
     * 阶段的治疗方案
     * serviceCode : 001
     * serviceType : 1
     * times : 0
     * signServiceId : 45
     * spPackId : 12
     * remainTimes : 0
     * personNum : 0
     * spServiceId : 15
     */

    public long serviceId;
    public String serviceName;
    public String serviceDesc;
    public String serviceCode;
    public String serviceType;
    /**
     * Although the sample values are numeric, times, spPackId, personNum and spServiceId are held
     * as strings while remainTimes is a long.
     */
    public String times;
    public long signServiceId;
    public String spPackId;
    public long remainTimes;
    public String personNum;
    public String spServiceId;
}
