/*
 * Pairs a next-step flag with the created application, whose applyId is a primitive long and so
 * reads 0 until it is set.
 */
package com.dallavan.hcn.pub.model;

/**
 * 签约 / 续约提交的结果
 */
public class SignResultBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public boolean nextStep;
    public SignApply signApply;

    /** 签约申请 */
    public static class SignApply extends BaseVo {
        private static final long serialVersionUID = 1L;
        public long applyId;
    }
}
