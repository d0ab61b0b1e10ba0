/*
 * Holds one row of an elderly free check-up list: identity, age, sex code, check unit and check
 * date.
 */
package com.dallavan.hcn.pub.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老人免费体检实体Vo
 */
public class PeopleCheckListVo extends BaseVo {
    public String centerTjid;// 中心端体检ID
    public String centerPid;//	中心端个体ID
    public String personName;//	姓名
    public String idCard;//	身份证号
    public String birthday;//	出生年月
    public String age;	//年龄
    public String sexCode;//	性别代码
    public String checkUnitName;//	体检单位名称
    public String checkDate;// 体检时间

    /**
     * Empty, so every field stays null; all values, including age, are strings.
     */
    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }
}
