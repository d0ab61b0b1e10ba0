package com.dallavan.hcn.pub.model;

/**
 * DOC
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
