/*
 * Wraps the feedback category items; unlike them, it does not extend BaseVo.
 */
package com.dallavan.hcn.pub.model.my;

import java.util.List;

/**
 * 反馈问题类型字典（HCN_feedbackClassify）
 */
public class QuestionTypeVo {
    public List<QuestionTypeItemsVo> items;
}
