/*
 * One physical card, described by its type and IC card id.
 */
package com.dallavan.hcn.pub.model.my.card;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 实体卡
 */
public class RealCardVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String type;
    public String icCardId;
}
