/*
 * Holds imaging results for one check-up, keyed by a Long centre check id and the person's id
 * card.
 */
package com.dallavan.hcn.pub.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OldPeopleCheckPyysicstVo extends BaseVo {

  /**
   * A Long here, while the other check-up classes keep centerTjid as a String.
   */
  public Long   centerTjid	;//中心端体检ID

   public String idCard;//	体检人身份证

  public String  fbResultDesc;//	检查结果	体检中心返回的是腹部彩超结果
  public String  xResultDesc;//	检查结果	胸片结果
  public String  ecgResultDesc;//	检查结果	心电图结果

    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }
}
