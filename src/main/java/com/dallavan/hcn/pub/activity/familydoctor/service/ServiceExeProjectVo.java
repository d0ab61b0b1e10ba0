/*
 * Planned-service part of a queryServiceExecedInfo response. It supplies the names, plan date and
 * mpiMessage shown on screen, plus the apptId and mpiId passed to order details.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

public class ServiceExeProjectVo extends  BaseVo {
    /**
     * serviceName : 眼保健
     * spPackName : 签约包个3
     * spPackId : 14
     * execPlanDate : 2017-05-26 00:00:00
     * spServiceId : 23
     * apptId : 15851
     */

    public String serviceName;
    public String spPackName;
    public String mpiId;
    public int spPackId;
    public String execPlanDate;
    public String mpiMessage;
    public int spServiceId;
    public String personName;
    public int apptId;

    //判断是订单服务还是计划记录
    public boolean isOrder(){
        // Any nonzero apptId counts as an order. Because an int defaults to 0, a missing apptId
        // counts as a plan record.
        return apptId!=0;
    }


}
