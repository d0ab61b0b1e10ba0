/*
 * Evaluation record as returned by queryServiceExecedInfo. Unlike ServiceEvalutionVo, its flags
 * are strings, defineId and id are ints, and it has no helper methods. So
 * ServiceExeDetailsActivity checks list directly and passes it whole to createEvaluateView.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

public class ServiceExeEvalutionVo extends BaseVo {

    /**
     * businessId : 269
     * appendContent : null
     * content : 暂无
     * objectId : 3999
     * productCode : null
     * defineId : 1670
     * objectType : 3
     * id : 150
     * list : [{"level":"100","content":"暂无","defineId":1676,"groupId":1670,"id":292}]
     * addTime : 2017-05-31 20:38:24
     * businessType : 1
     * businessName : 服务执行签约
     * addEvaluationFlag : 0
     * appendTime : null
     */

    public String businessId;
    public String objectName;
    public String appendContent;
    public String content;
    public String objectId;
    public String productCode;
    public int defineId;
    public String tenantId;
    public String userId;
    public String objectType;
    public int id;
    public String userName;
    public String addTime;
    public String businessType;
    public String businessName;
    public String addEvaluationFlag;
    public String appendFlag;
    public String appendTime;
    /**
     * ServiceExeDetailsActivity treats a null list as "no evaluation yet" and then offers the
     * evaluate button.
     */
    public List<EvalutionItemVo> list;

}
