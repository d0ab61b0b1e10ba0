/*
 * Carries one local measurement as three strings: a parse result, the impedance values and the
 * weight. No value is checked or converted, and toString prints all three for logging.
 */
package com.briririo.blesdk.business.bean;

/**
 * 本地测量数据实体
 */
public class MeasureBean {
    //解析结果
    private String parse;
    //所有阻抗值
    private String bia;
    //体重
    private String weight;

    public MeasureBean() {
    }

    /**
     * Stores the arguments exactly as given; null is accepted for any of them.
     */
    public MeasureBean(String parse, String bia, String weight) {
        this.parse = parse;
        this.bia = bia;
        this.weight = weight;
    }

    public String getParse() {
        return parse;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    public String getBia() {
        return bia;
    }

    public void setBia(String bia) {
        this.bia = bia;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Quotes each field, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "MeasureBean{" +
                "parse='" + parse + '\'' +
                ", bia='" + bia + '\'' +
                ", weight='" + weight + '\'' +
                '}';
    }
}
