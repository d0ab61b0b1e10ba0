/*
 * Public-field holder for one service's progress within a record, pairing its description with
 * total and remaining counts.
 */
package com.dallavan.hcn.pub.model.servicerecord;

import com.dallavan.hcn.pub.model.BaseVo;

public class ServiceRecordItemBean extends BaseVo {
    /**
     * serviceId : 1
     * serviceName : 处置医嘱
     * serviceDesc : 医生根据患者的病情和患者一起交流分析、协商沟通其接下来的服务计划流程制定出了下一个
     阶段的治疗方案
     * serviceType : 1
     * times : 6
     * signServiceId : 45
     * remainTimes : 3
     * finished : 0
     */

    public long serviceId;
    public String serviceName;
    public String serviceDesc;
    public String serviceType;
    /**
     * Unlike ServiceItemBean, times here is a long, matching remainTimes.
     */
    public long times;
    public long signServiceId;
    public long remainTimes;
    public String finished;
}
