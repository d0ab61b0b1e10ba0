/*
 * Groups a hospital's summary fields with its list of DeptModelVo departments; neither JSON method
 * moves any data.
 */
package com.dallavan.hcn.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstDeptModelVo extends AbsBaseVoSerializ {
    public String address;//地址
    public String fullHosName;//全名
    public String hosName;//小名
    public String distance;//距离
    public String contactNo;//电话
    public String hosOrgCode;///id
    public String avatarField;//头像

    public ArrayList<DeptModelVo> deptData;

    /**
     * Empty, so deptData and every summary field stay null after it runs.
     */
    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }

    /**
     * Returns null rather than an object, so callers receive no JSON from this class.
     */
    @Override
    public JSONObject toJson() {
        return null;
    }
}
