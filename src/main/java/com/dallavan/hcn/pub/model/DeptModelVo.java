/*
 * Carries a department with its hospital and doctor references and converts part of its fields to
 * and from org.json objects. toJson writes nine keys and nests the doctor through DoctorVo.toJson,
 * while buideJson reads those plus extra keys such as deptId, expertFlag and the stardard* group,
 * passing the nested doctor object to DoctorVo.buideJson. Many fields, including orgName,
 * organization and the group from departmentName down, are carried by neither method. Because
 * buideJson skips absent keys, calling it on an existing instance merges into it rather than
 * replacing it.
 */
package com.dallavan.hcn.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable department model; buideJson reads back the keys that toJson writes.
 */
public class DeptModelVo extends AbsBaseVoSerializ {
    private static final long serialVersionUID = 1L;

    public String deptId;
    public String orgId;//其实就是医院Id
    public String localOrgId;
    public String localDeptId;
    /**
     * 历史科室串
     */
    public String regDeptId="";
    /**
     * Defaults to "" and is not written by toJson or read by buideJson.
     */
    public String rmRegDeptId="";//多个科室id
    public String regDeptName="";
    public String expertFlag;
    public String regFee;
    public String diagoniseFee;
    public String deptAddress;
    public String name;
    public String localDeptPid;
    public String deptType;
    public String zxFlag;
    public String stardardDeptId;
    public String stardardDeptCode;
    public String stardardDeptName;
    public String stardardDeptPid;
    /**
     * Neither JSON method touches this reference; only toString prints it.
     */
    public HosVo organization;
    public DoctorVo doctor;
    public String orgFullName;
    public String localDoctorId;
    public String doctorname;
    public String hosOrgCode;

    /**
     * This group from departmentName to isSearch is left out of toString, and only isSearch takes
     * part in the JSON methods.
     */
    public String departmentName;
    public String departmentId;
    public String hospitalId;
    public String keyDeptCode;
    public String areaCode;
    public String inpormtant;
    public String queueSize;
    public String queueFlag;
    public String id;        //科室编号
    public String doctSpeciality; //擅长
    public String description;//描述
    public String deptSourceCode; //科室简码
    public String bizType; //业务类型
    public String hospitalName;//所属医院
    public int signSoure;//1:专科医院 2:区级医院 3:普通
    /**
     * The only non-string field that both JSON methods handle; toJson always emits it because a
     * primitive boolean is never null.
     */
    public boolean isSearch ;//是否是从搜索科室页面过来

    public DeptModelVo() {
        super();
    }

    /**
     * Sets only these five fields; rmRegDeptId keeps its "" default and every other field stays
     * null, false or 0.
     */
    public DeptModelVo(String localDoctorId, String orgId, String regDeptName, String regDeptId, String orgName) {
        this.localDoctorId = localDoctorId;
        this.orgId = orgId;
        this.regDeptName = regDeptName;
        this.regDeptId = regDeptId;
        this.orgName = orgName;
    }
    /**
     * Declared after the constructor that assigns it, which Java allows; toJson does not write it,
     * so it is lost in a toJson then buideJson round trip.
     */
    public String orgName;

    /**
     * Each key is read only when present and not JSON null, so a missing key keeps the field's
     * current value, for example the "" default of regDeptId.
     */
    @Override
    public void buideJson(JSONObject obj) {
        try {
            if (!obj.isNull("deptId")) {
                deptId = obj.getString("deptId");
            }
            if (!obj.isNull("orgId")) {
                orgId = obj.getString("orgId");
            }
            if (!obj.isNull("localDeptId")) {
                localDeptId = obj.getString("localDeptId");
            }
            if (!obj.isNull("regDeptId")) {
                regDeptId = obj.getString("regDeptId");
            }
            if (!obj.isNull("regDeptName")) {
                regDeptName = obj.getString("regDeptName");
            }
            if (!obj.isNull("expertFlag")) {
                expertFlag = obj.getString("expertFlag");
            }
            if (!obj.isNull("stardardDeptId")) {
                stardardDeptId = obj.getString("stardardDeptId");
            }
            if (!obj.isNull("stardardDeptCode")) {
                stardardDeptCode = obj.getString("stardardDeptCode");
            }
            if (!obj.isNull("stardardDeptName")) {
                stardardDeptName = obj.getString("stardardDeptName");
            }
            if (!obj.isNull("stardardDeptPid")) {
                stardardDeptPid = obj.getString("stardardDeptPid");
            }
            if (!obj.isNull("hosOrgCode")) {
                hosOrgCode = obj.getString("hosOrgCode");
            }
            if (!obj.isNull("localDoctorId")) {
                localDoctorId = obj.getString("localDoctorId");
            }
            if (!obj.isNull("orgFullName")) {
                orgFullName = obj.getString("orgFullName");
            }
            // getBoolean accepts a boolean or the strings "true"/"false" in any case; any other
            // value throws and ends parsing here.
            if (!obj.isNull("isSearch")) {
                isSearch = obj.getBoolean("isSearch");
            }
            // Reuses an existing doctor instead of replacing it, so nested keys absent from the
            // JSON keep their earlier values.
            if (!obj.isNull("doctor")) {
                if (doctor == null) {
                    doctor = new DoctorVo();
                }
                doctor.buideJson(obj.getJSONObject("doctor"));
            }
        } catch (JSONException e) {
            // A failure stops at the failing key: fields read before it keep their new values,
            // later ones keep their old ones.
            e.printStackTrace();
        }
    }

    /**
     * org.json drops a key whose put value is null, so unset strings are absent from the output,
     * while "" defaults are kept as keys.
     */
    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("orgId", orgId);
            obj.put("hosOrgCode", hosOrgCode);
            obj.put("localDeptId", localDeptId);
            obj.put("orgFullName", orgFullName);
            obj.put("regDeptId", regDeptId);
            obj.put("regDeptName", regDeptName);
            obj.put("localDoctorId", localDoctorId);
            obj.put("isSearch", isSearch);
            // Nested as a JSON object, not a string, so buideJson can read it back with
            // getJSONObject.
            if (doctor != null) {
                obj.put("doctor", doctor.toJson());
            }
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Prints only the fields up to signSoure; the doctor part uses DoctorVo.toString, which shows
     * just doctorId and name.
     */
    @Override
    public String toString() {
        return "DeptModelVo{" +
                "deptId='" + deptId + '\'' +
                ", orgId='" + orgId + '\'' +
                ", localOrgId='" + localOrgId + '\'' +
                ", localDeptId='" + localDeptId + '\'' +
                ", regDeptId='" + regDeptId + '\'' +
                ", regDeptName='" + regDeptName + '\'' +
                ", expertFlag='" + expertFlag + '\'' +
                ", regFee='" + regFee + '\'' +
                ", diagoniseFee='" + diagoniseFee + '\'' +
                ", deptAddress='" + deptAddress + '\'' +
                ", name='" + name + '\'' +
                ", localDeptPid='" + localDeptPid + '\'' +
                ", deptType='" + deptType + '\'' +
                ", zxFlag='" + zxFlag + '\'' +
                ", stardardDeptId='" + stardardDeptId + '\'' +
                ", stardardDeptCode='" + stardardDeptCode + '\'' +
                ", stardardDeptName='" + stardardDeptName + '\'' +
                ", stardardDeptPid='" + stardardDeptPid + '\'' +
                ", organization=" + organization +
                ", doctor=" + doctor +
                ", orgFullName='" + orgFullName + '\'' +
                ", localDoctorId='" + localDoctorId + '\'' +
                ", doctorname='" + doctorname + '\'' +
                ", signSoure=" + signSoure +
                '}';
    }
}
