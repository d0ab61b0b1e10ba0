package com.dallavan.hcn.pub.model;

/**
 * DOC
 */
public class OnePPPBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    // 是否进入下一步
    public boolean nextStep;
}
