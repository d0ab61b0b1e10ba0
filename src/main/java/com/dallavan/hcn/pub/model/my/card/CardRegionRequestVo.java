/*
 * Carries the parent region code used to look up the streets under it.
 */
package com.dallavan.hcn.pub.model.my.card;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 查居住地街道的请求：上级行政区划代码
 */
public class CardRegionRequestVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String code;
}
