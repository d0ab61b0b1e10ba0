/*
 * Wraps the single result string returned for one assessment.
 */
package com.dallavan.hcn.pub.model.assessment;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一次评估的结果（pcn.basAssessmentUserService.getAssessmentResult）
 */
public class AssessmentResultBean extends BaseVo {
    public String result;
}
