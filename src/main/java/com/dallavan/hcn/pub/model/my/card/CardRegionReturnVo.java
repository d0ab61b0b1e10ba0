/*
 * One street returned by the region lookup, with its level, code and name.
 */
package com.dallavan.hcn.pub.model.my.card;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一个街道：行政区划级别、代码和名称
 */
public class CardRegionReturnVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String level;
    public String code;
    public String name;
}
