/*
 * Holds one planned service execution parsed from getServiceExecPlanInfo, which
 * WaitServiceActivity displays.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 待执行服务
 */

public class WaitServiceVo extends BaseVo {
    /**
     * 个人id
     */
    public String mpiId;
    /*** 姓名 ||| 冗余字段 */
    public String personName;
    /*** 服务包模板编码 */
    public int spPackId;
    /*** 服务编码 */
    public int spServiceId;
    /*** 计划执行时间 */
    public String execPlanDate;
    /*** 服务名称 */
    public String serviceName;
    /*** 服务包模板名称 */
    public String spPackName;
    /*** 预约信息ID */
    public int apptId;
    public String mpiMessage;

    public boolean isOrder() {
        // True for any nonzero apptId, negative values included; false only for 0.
        return this.apptId != 0 ? true : false;
    }

}
