/*
 * Links one evaluation to its business id and to the visit's doctor, department, hospital and
 * registration date, alongside the rating and text fields.
 */
package com.dallavan.hcn.pub.model.app.evaluate;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一次就诊的评价
 */
public class EvaluateListVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String businessId;
    public String doctName;
    public String id;
    public String deptName;
    public String orgName;
    public String regDt;
    // 评分（1-5）、评价内容与时间、追加的评价
    public int level;
    public String content;
    public String evaluationDt;
    public String appendContent;
    public String appendDt;
}
