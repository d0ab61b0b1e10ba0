/*
 * Request body for health card calls: nationality, document type and document number.
 */
package com.dallavan.hcn.pub.model.my.card;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 健康卡接口的请求参数
 */
public class CardBaseRequestVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String nationality;
    public String docuType;
    public String docuId;
}
