/*
 * Holds one user's body inputs and the unit choices that workers read and change. The field
 * defaults apply until the app sets its own values. Workers compare a new instance with the
 * previous one, for example kitchenUnit, to decide what to send. A shallow clone suffices here
 * because every field is a primitive, an Integer or an enum.
 */
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * 用户信息, 体脂计算和设备单位都以它为准
 */
public class ICUserInfo implements Cloneable {
    public Integer userIndex = 1; // 用户编号
    public Integer height = 172; // 身高 单位 cm
    public double weight = 60; // 体重 单位 kg
    public Integer age = 24; // 年龄
    public ICConstant.ICSexType sex = ICConstant.ICSexType.ICSexTypeMale; // 性别
    public ICConstant.ICBFAType bfaType = ICConstant.ICBFAType.ICBFATypeContainWater; // 体脂算法
    public ICConstant.ICPeopleType peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal; // 人群类型
    public ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg; // 体重单位
    public ICConstant.ICRulerUnit rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitCM; // 围尺单位
    public ICConstant.ICRulerMeasureMode rulerMode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength; // 围尺测量模式
    public ICConstant.ICKitchenScaleUnit kitchenUnit = ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitG; // 厨房秤单位

    @Override
    public ICUserInfo clone() {
        try {
            // The class implements Cloneable, so super.clone does not throw here and the null
            // return is not reached.
            return (ICUserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "ICUserInfo{userIndex=" + userIndex + ", height=" + height + ", weight=" + weight + ", age=" + age
                + ", sex=" + sex + ", bfaType=" + bfaType + ", peopleType=" + peopleType + ", weightUnit=" + weightUnit
                + ", rulerUnit=" + rulerUnit + ", rulerMode=" + rulerMode + ", kitchenUnit=" + kitchenUnit + "}";
    }
}
