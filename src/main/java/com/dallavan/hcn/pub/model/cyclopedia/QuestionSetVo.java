/*
 * Wraps the list of constitution-identification questions fetched in one call.
 */
package com.dallavan.hcn.pub.model.cyclopedia;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

/**
 * 中医体质辨识题目（hcn.physiqueService.getTcmQuestions）
 */
public class QuestionSetVo extends BaseVo {
    public List<QuestionVo> questions;
}
