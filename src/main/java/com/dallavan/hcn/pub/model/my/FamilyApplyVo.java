package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class FamilyApplyVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String content;
    public String result;
    public String applyId;
    public String masterId;
    public String memberId;
}
