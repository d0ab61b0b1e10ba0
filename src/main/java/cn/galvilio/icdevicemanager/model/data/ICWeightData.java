package cn.galvilio.icdevicemanager.model.data;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * 体脂秤称重数据
 */
public class ICWeightData implements Cloneable {
    public boolean isStabilized; // 是否稳定
    public int weight_g; // 体重
    public double weight_kg; // 体重 单位kg
    public double weight_lb; // 体重 单位lb
    public int weight_st; // 体重 单位 st
    public double weight_st_lb; // 体重 单位 斯通磅
    public int precision_kg; // 体重精度 单位 kg
    public int precision_lb; // 体重精度 单位 lb
    public int precision_st_lb; // 体重精度 单位 st
    public int kg_scale_division; // 体重分度值 单位 kg
    public int lb_scale_division; // 体重分度值 单位 lb
    public int electrode; // 电极数
    public double temperature; // 体温 单位 摄氏度
    /**
     * imp through imp5 hold up to five impedance readings; unused ones stay 0.
     */
    public double imp; // 相抗值 单位 欧姆
    public double imp2; // 相抗值2 单位 欧姆
    public double imp3; // 相抗值3  单位 欧姆
    public double imp4; // 相抗值4 单位 欧姆
    public double imp5; // 相抗值5 单位 欧姆
    public double bmi; // bmi
    public double physicalAge; // 体年龄
    public int bmr; // 基础代谢
    public double bodyFatPercent; // 身体脂肪%
    public double moisturePercent; // 水分%
    public double visceralFat; // 内脏脂肪
    public double subcutaneousFatPercent; // 皮下脂肪%
    public double musclePercent; // 肌肉%
    public double smPercent; // 骨骼肌%
    public double proteinPercent; // 蛋白质%
    public double boneMass; // 骨量
    public ICWeightExtData extData; // 扩展信息
    public int hr; //单次心率
    public ICConstant.ICBFAType bfa_type;       //体脂算法类型
    public boolean isSupportHR;//是否支持脉率
    public int data_calc_type;       // 计算公式类型
    public long time; // 数据生成时间戳

    public ICWeightData() {
        // Defaults to four electrodes until a reading sets otherwise; the other fields start at
        // Java defaults (0, false), and extData is there for the eight-electrode values.
        electrode = 4;
        extData = new ICWeightExtData();
    }

    @Override
    public ICWeightData clone(){
        try
        {
            // Shallow copy: extData is shared, so changing the copy's extData also changes the
            // original's.
            return (ICWeightData) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
