/*
 * Holds one doctor's profile and converts it to and from an org.json object. buideJson reads the
 * same sixteen keys that toJson writes, so a toJson result fed back restores those fields;
 * rmRegDeptId, level and avatarFileId are carried by neither method. getSex turns the stored sex
 * code into a display label.
 */
package com.dallavan.hcn.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生信息
 *
 */

public class DoctorVo extends AbsBaseVoSerializ {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as "", so toJson emits a doctorId key even when none was set, unlike the
     * null-defaulted fields.
     */
    public String doctorId = "";
    public String name;
    public String sex;
    public String dob;
    public String idCard;
    public String phoneNo;
    public String speciality;
    public String introduce;
    public String certifiy;
    public String certifiyNo;
    public String certifiyAddress;
    public String certifiyScope;
    public String status;
    public String ebUserName;
    public String ebPassword;
    public String rmRegDeptId;
    public String imageUrl;
    public String level;
    public String avatarFileId;

    /**
     * Expects sex to be non-null and checks only its last character: "1" gives 男, "12" gives 女,
     * and "3" or "" gives an empty label.
     */
    public String getSex() {
        String sexName = "";
        if (sex.endsWith("1")) {
            sexName = "男";
        } else if (sex.endsWith("2")) {
            sexName = "女";
        }
        return sexName;
    }

    /**
     * A key that is missing or JSON null leaves its field unchanged; although the signature
     * declares JSONException, the catch below keeps it from escaping.
     */
    @Override
    public void buideJson(JSONObject obj) throws JSONException {
        try {
            if (!obj.isNull("doctorId")) {
                doctorId = obj.getString("doctorId");
            }
            if (!obj.isNull("name")) {
                name = obj.getString("name");
            }
            if (!obj.isNull("sex")) {
                sex = obj.getString("sex");
            }
            if (!obj.isNull("dob")) {
                dob = obj.getString("dob");
            }
            if (!obj.isNull("idCard")) {
                idCard = obj.getString("idCard");
            }
            if (!obj.isNull("phoneNo")) {
                phoneNo = obj.getString("phoneNo");
            }
            if (!obj.isNull("speciality")) {
                speciality = obj.getString("speciality");
            }
            if (!obj.isNull("introduce")) {
                introduce = obj.getString("introduce");
            }
            if (!obj.isNull("certifiy")) {
                certifiy = obj.getString("certifiy");
            }
            if (!obj.isNull("certifiyNo")) {
                certifiyNo = obj.getString("certifiyNo");
            }
            if (!obj.isNull("certifiyAddress")) {
                certifiyAddress = obj.getString("certifiyAddress");
            }
            if (!obj.isNull("certifiyScope")) {
                certifiyScope = obj.getString("certifiyScope");
            }
            if (!obj.isNull("status")) {
                status = obj.getString("status");
            }
            if (!obj.isNull("ebUserName")) {
                ebUserName = obj.getString("ebUserName");
            }
            if (!obj.isNull("ebPassword")) {
                ebPassword = obj.getString("ebPassword");
            }
            if (!obj.isNull("imageUrl")) {
                imageUrl = obj.getString("imageUrl");
            }
        } catch (JSONException e) {
            // A failing key ends parsing, so earlier fields are updated and later ones keep their
            // previous values.
            e.printStackTrace();
        }
    }


    /**
     * Null fields are dropped from the output by org.json, so only doctorId is always present.
     */
    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("doctorId", doctorId);
            obj.put("name", name);
            obj.put("sex", sex);
            obj.put("dob", dob);
            obj.put("idCard", idCard);
            obj.put("phoneNo", phoneNo);
            obj.put("speciality", speciality);
            obj.put("introduce", introduce);
            obj.put("certifiy", certifiy);
            obj.put("certifiyNo", certifiyNo);
            obj.put("certifiyAddress", certifiyAddress);
            obj.put("certifiyScope", certifiyScope);
            obj.put("status", status);
            obj.put("ebUserName", ebUserName);
            obj.put("ebPassword", ebPassword);
            obj.put("imageUrl", imageUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return "DoctorVo{" +
                "doctorId='" + doctorId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
