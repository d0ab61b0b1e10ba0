package com.dallavan.hcn.pub.model.my.card;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class CardApplyReturnVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String status;
}
