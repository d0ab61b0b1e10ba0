/*
 * Holds a hospital's descriptive fields, such as location, level and codes, as plain strings; its
 * JSON methods move no data in either direction.
 */
package com.dallavan.hcn.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 医院数据实体
 *
 */

public class HomeHosVo extends AbsBaseVoSerializ {
    /**
     * Fixed serial version keeps Java-serialized instances readable while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String fullName;
    public String nature;
    public String level;
    public String avatarField;
    public String address;
    public String longitude;
    public String latitude;
    public String qrCode;
    public String shortName;
    public String status;
    public String lastModify;
    public String sequence;
    public String medicalOrgId;
    public String localOrgId;
    public String qrAvatarFileId;
    public String area;
    public String mnemonic;
    public String distance;

    /**
     * Empty, so a HomeHosVo built from a JSONObject through this method has only null fields.
     */
    @Override
    public void buideJson(JSONObject obj) {

    }


    /**
     * Returns null, so nothing calling toJson on this class gets a JSONObject.
     */
    @Override
    public JSONObject toJson() {
        return null;
    }
}
