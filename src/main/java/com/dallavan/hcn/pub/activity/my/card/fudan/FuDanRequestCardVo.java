/*
 * Request parameters for fetching a card's image and information, with the device type defaulting
 * to Android.
 */
package com.dallavan.hcn.pub.activity.my.card.fudan;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 获取卡图片、信息
 */
public class FuDanRequestCardVo extends BaseVo {
    public String virtualCardNum = "";//卡号
    public String deviceType = "1";//设备类型（1：android）
}
