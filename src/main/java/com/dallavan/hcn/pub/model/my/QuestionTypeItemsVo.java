/*
 * One feedback category code with its display text; it is an item of QuestionTypeVo.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一种反馈问题类型：代码与名称
 */
public class QuestionTypeItemsVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String key;
    public String text;
}
