/*
 * Holds one service record as parsed from queryByMpiIds. The record list reads serviceName,
 * createDt, personName, exeUserName and exeId from it, and derives the status label and colour
 * from evaluationFlag.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import android.util.Pair;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 服务记录列表
 */

public class ServiceRecordVo extends BaseVo {
    public String status;
    /*** 服务包模板服务id */
    public String spServiceId;
    /*** 服务id */
    public String serviceId;
    /*** 开单序列号 */
    public String signPackId;
    /*** 服务名称 */
    public String serviceName;
    /*** 团队id */
    public String teamId;
    /*** 执行时间 */
    public String exeDt;
    /*** 创建人 */
    public String createUser;
    /*** 机构编码 */
    public String orgId;
    /*** 服务包模板id */
    public String spPackId;
    /*** 服务包模板名称 */
    public String spPackName;
    /*** 备注 */
    public String exeDesc;
    /*** 个人id */
    public String mpiId;
    /*** 租户id */
    public String tenantId;
    /*** 执行人 */
    public String exeUserId;
    /*** 执行地址 */
    public String exeAddr;
    /*** 执行方式 */
    public String exeWay;
    /*** 执行方式 */
    public String exeWayText;
    /*** 创建时间 */
    public String createDt;
    /*** 服务记录id */
    public String exeId;
    public String personName;
    /**
     * Value 0 is treated as not yet evaluated; 1 and 2 are tested separately by fristEvaluation
     * and twoEvaluation.
     */
    public int evaluationFlag;
    public String exeUserName;

    // 0：待评价
    public boolean noEvaluation() {
        return evaluationFlag == 0;
    }

    public Pair<Integer, String> isEvaluation() {
        // Only 0 maps to the pending pair; every other value, for example 1, 2 or -1, yields the
        // gray "已评价" pair.
        if (evaluationFlag == 0) return new Pair<>(R.color.orange, "待评价");
        else return new Pair<>(R.color.gray_text, "已评价");
    }

    public boolean fristEvaluation() {
        return evaluationFlag == 1;
    }

    public boolean twoEvaluation() {
        return evaluationFlag == 2;
    }
}
