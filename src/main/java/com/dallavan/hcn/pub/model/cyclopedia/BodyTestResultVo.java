/*
 * One line of a constitution result: type name, converted score and the 1/2/3 verdict.
 */
package com.dallavan.hcn.pub.model.cyclopedia;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 体质辨识结果的一项：体质类型、转化分、判定（1 是，2 倾向是，3 否）
 */
public class BodyTestResultVo extends BaseVo {
    public String physiqueType;
    public int exchangeCore;
    public int identifyResult;
}
