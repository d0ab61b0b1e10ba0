/*
 * Result of saving a health card number: a status flag and the stored card id.
 */
package com.dallavan.hcn.pub.model.my.card;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 保存健康卡号的结果
 */
public class SaveHcnReturnVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    // "1" 为保存成功
    public String status;
    public String healthCardId;
}
