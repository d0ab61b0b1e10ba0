/*
 * Evaluation template with separate item lists for a first evaluation and an append evaluation.
 * Each helper turns an int flag into a boolean that is true only when the flag equals 1: whether
 * an append is allowed, and whether the text box is enabled in each round.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

public class EvaluateFormworkVo extends BaseVo {
    public int addEvaluationFlag;
    public List<EvaluateFormworkItemVo> addevaluationItems;
    public int appendInputFlag;
    public int contentFlag;
    public String defineTpName;
    public List<EvaluateFormworkItemVo> evaluationItems;
    public String id;
    public String status;
    public String tenantId;
    /**
     * 是否可以进行再次评价
     *
     * @return
     */
    public boolean isSecondEvaluation() {
        return addEvaluationFlag == 1;
    }

    /**
     * 是否第一次评价可以输入意见
     *
     * @return
     */
    public boolean isFirstInput() {
        return contentFlag == 1;
    }

    /**
     * 再次评价可以输入意见
     *
     * @return
     */
    public boolean isSeconfInput() {
        return appendInputFlag == 1;
    }
}
