/*
 * Holds one constitution question with its scored options. The sex field marks which respondents
 * the question applies to, and fileId ties it to the constitution it scores.
 */
package com.dallavan.hcn.pub.model.cyclopedia;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

/**
 * 中医体质辨识的一道题
 */
public class QuestionVo extends BaseVo {
    public int questionId;
    // 所属体质（2 阳虚质 … 10 平和质）
    public int fileId;
    // 适用性别：0 不限，1 男，2 女
    public int sex;
    public String question;
    public List<OptionVo> options;

    /**
     * 一个选项及其分值
     */
    public static class OptionVo extends BaseVo {
        public int optionId;
        public String option;
        public int score;
    }
}
