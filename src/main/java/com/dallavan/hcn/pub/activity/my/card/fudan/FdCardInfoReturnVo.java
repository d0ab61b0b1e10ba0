/*
 * Carries the card image, as Base64 text, returned for one card.
 */
package com.dallavan.hcn.pub.activity.my.card.fudan;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 获取复旦卡信息
 **/
public class FdCardInfoReturnVo extends BaseVo {
    public String image = "";//卡图片Base64
}
