package com.dallavan.hcn.pub.model.message;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一类消息的未读数
 */
public class MessageVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public int count;
}
