package com.dallavan.hcn.pub.model.my.card;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class CardBaseRequestVo extends BaseVo {
    private static final long serialVersionUID = 1L;
}
