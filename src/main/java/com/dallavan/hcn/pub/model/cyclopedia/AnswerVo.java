/*
 * Records one answer: constitution file, question, chosen option and its score.
 */
package com.dallavan.hcn.pub.model.cyclopedia;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一道题的回答
 */
public class AnswerVo extends BaseVo {
    public int fileId;
    public int qustionId;
    public int optionId;
    public int score;
}
