/*
 * Names the possible outcomes of body assessments, grouped by measure (BMI, weight gain, body fat
 * rate, muscle, water, bone, metabolism, standard weight), plus UNKNOWN. Each constant holds the
 * label text that getText returns.
 */
package com.zalsarel.android.api.net.dto;

public enum HealthStatus {

    //BMI评估
    BMI_UNDERWEIGHT("较轻"),
    BMI_NORMAL("健康"),
    BMI_OVERWEIGHT("超重"),
    BMI_OBESITY("肥胖"),

    // 增重评估
    NORMAL_WEIGHT_GAIN("正常"),
    UNDER_WEIGHT_GAIN("增重过慢"),
    OVER_WEIGHT_GAIN("增重过快"),

    //体脂肪(率)评估
    BFR_ESSENTIAL_FAT("偏低"),
    BFR_ATHLETES("达人"),
    BFR_FITNESS("健康"),
    BFR_AVERAGE("略高"),
    BFR_OBESE("肥胖"),

    //肌肉量评估
    MUSCLE_LOW("肌肉量未达标"),
    MUSCLE_NORMAL("健康"),
    MUSCLE_HIGH("健身达人"),

    //水分比值
    WATER_LOW("水分偏低"),
    WATER_NORMA("水分健康"),
    WATER_HIGH("水分偏高"),

    //骨量评估
    BONE_LOW("未达标"),
    BONE_NORMAL("健康"),


    //基础代谢估计值
    METABOLISM_LOW("代谢率低"),
    METABOLISM_NORMALlue("代谢率正常"),
    METABOLISM_HIGH("代谢率高"),

    //标准体重估计值
    FW_LOW("体重不足"),
    FW_NORMAL("正常"),
    FW_HIGH("过重"),

    //未知
    UNKNOWN("未知");

    /**
     * Labels repeat across groups; for example, BMI_NORMAL and BFR_FITNESS hold the same text, so
     * a label cannot identify a constant.
     */
    private String text;

    private HealthStatus(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
