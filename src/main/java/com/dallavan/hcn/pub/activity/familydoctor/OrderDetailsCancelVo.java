/*
 * Holds who cancelled an appointment, when, and how, as strings.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import com.dallavan.hcn.pub.model.BaseVo;

public class OrderDetailsCancelVo extends BaseVo {
    /// 取消人
    public String cancelUserName;
    /// 取消日期
    public String cancelDt;
    /// 取消方式
    public String cancelInfo;
}
