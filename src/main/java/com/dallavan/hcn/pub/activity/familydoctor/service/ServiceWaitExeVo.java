/*
 * Holds one pending or executed service item. Its boolean helpers each compare a different int
 * field against the same constant, and its string helpers build display labels.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 待执行服务
 */

public class ServiceWaitExeVo extends BaseVo {

    /**
     * The single value every boolean helper here compares against: apptId, sendFlag, execFlag and
     * evaluationFlag.
     */
    private final int YET_SERVICE = 1;
    /*** 执行计划状态0未执行，1已执行，2已取消 */
    public int execFlag;
    /**
     * 预约信息：1是 0否
     */
    public int apptId;
    /*** 计划主键，更新时传入 */
    public int execPlanId;
    /*** 是否评价：0 未评价，1已评价，2已处理 */
    public int evaluationFlag;
    /**
     * 0：服务计划，1：服务记录
     */
    public String serviceRecordType;
    /**
     * 1 即将执行 2 已超过执行时间 3 已执行
     */
    public String planfalg;
    /*** 计划执行时间。使用计划生成执行时必有 */
    public String execPlanDate;
    /*** 医生提醒时间 ||| 0:不发，1：计划生成时立即发送，0：经过yz_term后期发送               */
    public int sendFlag;
    /*** 服务开始时间 */
    public String exeDt;
    /*** 服务id ||| 开立服务时必填，计划或者自由执行时无服务开立取服务计划的服务id */
    public String serviceId;
    /*** 服务名称 */
    public String serviceName;
    /*** 执行人 */
    public String exeUserId;
    /*** 执行人名称 */
    public String exeUserName;
    /*** 执行记录主键，将执行计划转执行必须 */
    public int exeId;
    /*** 服务包模板名称||| 开立服务必填 */
    public String spPackName;
    /*** 可执行时间ID 0:今天，1:明天，2:以后 */
    public String source;

    public boolean isOrder() {
        // True only when apptId is exactly 1; 0 or any other number gives false.
        return apptId == YET_SERVICE;
    }

    public boolean isRemind() {
        return sendFlag == YET_SERVICE;
    }

    public String givePlanTime() {
        // Plain string concatenation, so a null execPlanDate produces "计划时间：null".
        return "计划时间：" + execPlanDate;
    }

    public String giveServiceTime() {
        return "服务时间：" + exeDt;
    }

    //服务包名+服务事项名称
    public String giveServiceAndItemName() {
        // Returns "" if either name is empty; otherwise joins them with three spaces, e.g. "A" and
        // "B" give "A   B".
        if (StringUtil.isEmpty(spPackName))
            return "";
        if (StringUtil.isEmpty(serviceName))
            return "";
        return spPackName + "   " + serviceName;
    }

    public boolean isYetService() {
        return execFlag == YET_SERVICE;
    }

    public boolean isEvaluation() {
        // Only 1 counts, so evaluationFlag 2 (已处理) returns false.
        return evaluationFlag == YET_SERVICE;
    }
}
