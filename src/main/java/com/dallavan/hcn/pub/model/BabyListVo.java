/*
 * Flat record of one child entry, matching AddBabyVo without age or the inoculation list; its JSON
 * hook sets no field.
 */
package com.dallavan.hcn.pub.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyListVo extends BaseVo{
    public String id;
    public String creatDate;       // 创建日期
    public String modifyDate;
    public String chilCardno;
    public String name;            //姓名
    public Integer sex;            //性别
    public String birthday;        //生日
    public String idCard;          //身份证
    public String phone;
    public String mpiId;
    public String creatUserId;
    public String creatUserName;   // 创建人姓名
    public String isDelete;
    public String isEffective;
    public String childrenCode;
    public Integer parents;

    /**
     * No-op: after buideJson every field stays null, and sex and parents, being Integer, stay null
     * rather than 0.
     */
    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }
}
