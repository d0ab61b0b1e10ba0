package com.dallavan.hcn.pub.activity.my.card.fudan;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * Fields sent when applying for a health card on behalf of a device and a person.
 */
public class FuDanCardApplyRequestVo extends BaseVo
{
    public String deviceType;//设备类型
    public String imei;//设备唯一编号
    public String nationality;//国籍代码
    public String realname;//姓名
    public String addr;//地址
    public String idNumber;//证件号码
    public String idNumberType;//证件类型
    public String gender;//性别
    public String cellphone;//手机号码
}
