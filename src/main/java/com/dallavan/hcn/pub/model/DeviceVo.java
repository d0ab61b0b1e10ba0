/*
 * Groups one user record, its properties object and a list of cards into a single serializable
 * result.
 */
package com.dallavan.hcn.pub.model;

import com.dallavan.hcn.pub.model.my.CardVo;
import com.dallavan.hcn.pub.model.my.PropertiesVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;

import java.util.ArrayList;

/**
 * hcn.device.getAppInfoByDevice 的结果：当前用户的个人信息、属性和卡
 */
public class DeviceVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public UserInfoVo user;
    public PropertiesVo properties;
    public ArrayList<CardVo> cards;
}
