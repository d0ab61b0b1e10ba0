package com.dallavan.hcn.pub.model;

/**
 * DOC
 */
public class PriceBean extends BaseVo {
    private static final long serialVersionUID = 1L;
}
