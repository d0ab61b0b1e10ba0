/*
 * Holds an elderly check-up's conclusion: centre check id, unit name, person name, result text and
 * advice text.
 */
package com.dallavan.hcn.pub.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老人体检结论
 */
public class OldPeopleCheckConclusionVo extends BaseVo {

   public String centerTjid;//	中心端体检ID
  public String checkUnitName;//		医院名称
   public String personName;//		体检人姓名
   public String tjResult;//		体检结果   体检中心返回的是tjJlcl
   public String tjSuggest;//		体检建议   tjJyjy

    /**
     * Empty, so all five fields stay null after it runs.
     */
    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }


}
