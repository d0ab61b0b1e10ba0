/*
 * Pairs a result code with one current temperature reading.
 */
package com.briririo.blesdk.business.bean;

public class TherRealTimeBean {
    //返回结果码
    private String parse;
    //温度对象
    private TempBean tempObj;

    public TempBean getTempObj() {
        return tempObj;
    }

    public void setTempObj(TempBean tempObj) {
        this.tempObj = tempObj;
    }

    public String getParse() {
        // Lowercases on read; throws NullPointerException while parse is null.
        return parse.toLowerCase();
    }

    public void setParse(String parse) {
        this.parse = parse;
    }
}
