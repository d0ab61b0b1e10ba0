/*
 * Holds body-composition results as strings on top of the HttpResponse fields: weight, body-fat
 * rate, body water, bone, boneMuscle, BMI, basal metabolism and visceral fat. Values are stored
 * and returned exactly as set, with no unit or range checks. The accessors for kCal and vFat keep
 * the field's lowercase first letter (getkCal, getvFat). Renaming these accessors changes the
 * property names that bean-style tools derive from them.
 */
package com.briririo.blesdk.business.bean;

/**
 * 体脂数据实体
 */
public class MeasureResp extends HttpResponse{
    //体重
    private String weight;
    //体脂率
    private String bodyFat;
    //体水分
    private String tbw;
    //骨量
    private String bone;
    //肌肉量
    private String boneMuscle;
    //bmi值
    private String bmi;
    //基础代谢
    private String kCal;
    //内脏脂肪
    private String vFat;

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(String bodyFat) {
        this.bodyFat = bodyFat;
    }

    public String getBone() {
        return bone;
    }

    public void setBone(String bone) {
        this.bone = bone;
    }

    public String getBoneMuscle() {
        return boneMuscle;
    }

    public void setBoneMuscle(String boneMuscle) {
        this.boneMuscle = boneMuscle;
    }

    /**
     * The name follows the field kCal exactly, so the property name seen through this getter is
     * "kCal".
     */
    public String getkCal() {
        return kCal;
    }

    public void setkCal(String kCal) {
        this.kCal = kCal;
    }

    public String getTbw() {
        return tbw;
    }

    public void setTbw(String tbw) {
        this.tbw = tbw;
    }

    /**
     * Same naming rule as getkCal: the getter name mirrors the field vFat.
     */
    public String getvFat() {
        return vFat;
    }

    public void setvFat(String vFat) {
        this.vFat = vFat;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
