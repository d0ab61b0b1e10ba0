/*
 * Holds a hospital with its registration department and location; it writes a subset of fields to
 * an org.json object but reads nothing back.
 */
package com.dallavan.hcn.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

public class HosVo extends AbsBaseVoSerializ {
    private static final long serialVersionUID = 1L;
    /**
     * orgId and level default to "", so toJson always emits those two keys, while other unset
     * strings are dropped as null.
     */
    public String orgId = "";
    public String regDeptId;
    public String localDeptId;
    public String regDeptName;
    public String longitude;
    public String latitude;
    public String regPhone;
    public String address;
    public String fullName;
    public String nature;
    public String level = "";
    public String area;
    public String distance;
    public String avatarField;
    public String hosOrgCode;
    public String hosOrgFlag;
    public String openFlag;
    public String keyDeptCode;
    public String keyDeptName;
    public String branchCourtsId;
    public String contactNo;
    public String classify;//性质编码：
    public String sequence;//简码：

    public String medicalOrgId;//医联体编号（没有值）

    public HosVo() {
        super();
    }

    /**
     * Writes ten of the fields; longitude, latitude, hosOrgCode and the department fields are left
     * out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("orgId", orgId);
            obj.put("fullName", fullName);
            obj.put("nature", nature);
            obj.put("level", level);
            obj.put("avatarField", avatarField);
            obj.put("address", address);
            obj.put("contactNo", contactNo);
            obj.put("regPhone", regPhone);
            obj.put("distance", distance);
            obj.put("hosOrgFlag", hosOrgFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Empty, so JSON produced by toJson cannot be loaded back through this class.
     */
    @Override
    public void buideJson(JSONObject obj) {

    }
}
