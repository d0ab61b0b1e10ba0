/*
 * Carries a single boolean from the submission result.
 */
package com.dallavan.hcn.pub.model;

/**
 * “1+1+1”签约提交的结果
 */
public class OnePPPBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    // 是否进入下一步
    public boolean nextStep;
}
