/*
 * Holds one card record: id, card type and number, source, and display texts for the type and
 * source.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 就诊卡 / 居民健康卡（cardType 03）
 */
public class CardVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String id;
    public String source;
    public String cardType;
    public String cardNo;
    public String cardTypeText;
    public String sourceText;
}
