/*
 * Holds one child record for vaccination use: the same public fields as BabyListVo plus age and an
 * inoculationInfo list, with a JSON hook that does nothing.
 */
package com.dallavan.hcn.pub.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBabyVo extends BaseVo {
    public String id;
    public String creatDate;
    public String modifyDate;
    public String chilCardno;
    public String name;            // 姓名
    public Integer sex;            // 性别
    public String birthday;        // 生日
    public String idCard;          // 身份证
    public String phone;
    public String mpiId;
    public String creatUserId;
    public String creatUserName;   // 创建人姓名
    public String isDelete;
    public String isEffective;
    public String childrenCode;
    public Integer parents;
    public String age;         //儿童疫苗需要年龄
    public ArrayList<inoculationInfo> inoculationInfoList;

    /**
     * Empty override, so reading a JSONObject through it leaves every field at null, including the
     * list.
     */
    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }
}
