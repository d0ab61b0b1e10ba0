/*
 * Execution part of a queryServiceExecedInfo response. ServiceExeDetailsActivity shows
 * exeUserName, exeDt, exeWayText and exeAddr. It copies exeId, serviceId and exeUserId into a
 * ServiceRecordVo for the evaluation screen.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

public class ServiceExeExeVo extends BaseVo {
    /**
     * bussinessRecordId : 0
     * serviceRecordType : 0
     * exeId : 388
     * serviceId : 23
     * exeWay : 2
     * evaluationFlag : 2
     * execPlanId : 51
     * exeDt : 2017-05-26 10:35:42
     * exeWayText : 电话跟踪
     */

    public int exeUserId;
    public String bussinessRecordId;
    public String serviceRecordType;
    public int exeId;
    public String serviceId;
    public String exeWay;
    public String exeDesc;
    public int evaluationFlag;
    public int execPlanId;
    public String exeDt;
    public String exeUserName;
    public String exeWayText;
    public String exeAddr;

}
