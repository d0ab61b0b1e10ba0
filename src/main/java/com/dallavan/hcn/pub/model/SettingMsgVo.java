/*
 * Holds a user's notification settings as string switches, each starting at "1", with identifying
 * ids; its JSON methods move no data.
 */
package com.dallavan.hcn.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置参数实体类
 */
public class SettingMsgVo extends AbsBaseVoSerializ {
    private static final long serialVersionUID = 1L;
    public String id;
    public String roleId;
    public String userId;
    public String mpiId;
    public String recordId;
    /**
     * Every switch defaults to "1", so a freshly built instance reports each one as "1" until
     * assigned.
     */
    public String globalSwitch = "1";
    public String systemSwitch = "1";
    public String medicalSwitch = "1";
    public String serviceSwitch = "1";
    public String servicePatientSwitch = "1";
    public String officialSwitch = "1";
    public String approvalSwitch = "1";
    public String cooperateSwitch = "1";
    public String incidentSwitch = "1";
    public String outHospitalCareSwitch = "1";
    public String resourceEventSwitch = "1";
    public String soundSwitch = "1";
    public String vibrateSwitch = "1";

    /**
     * Empty, so it neither sets the ids nor changes any switch from its "1" default.
     */
    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }

    /**
     * Returns null, so no JSONObject is produced for these settings.
     */
    @Override
    public JSONObject toJson() {
        return null;
    }
}
