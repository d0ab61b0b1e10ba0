/*
 * Holds one childhood vaccination entry: the vaccine name, the dose number and the vaccination
 * date, each stored as a string.
 */
package com.dallavan.hcn.pub.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 儿童预防接种记录（AddBabyVo.inoculationInfoList 的一项）
 */
public class inoculationInfo extends BaseVo {
    public String inocBactName;// 疫苗名称
    public String inocTime;//	剂次
    public String inocDate;//	接种时间

    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }
}
