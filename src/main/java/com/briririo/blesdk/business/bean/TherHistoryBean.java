/*
 * Pairs a result code with a batch of stored temperature readings.
 */
package com.briririo.blesdk.business.bean;

import java.util.ArrayList;
import java.util.List;

public class TherHistoryBean {
    //返回结果码
    private String parse;
    //一组历史数据
    private List<TempBean> tempList = new ArrayList<>();

    public List<TempBean> getTempList() {
        return tempList;
    }

    public void setTempList(List<TempBean> tempList) {
        this.tempList = tempList;
    }

    public String getParse() {
        // Lowercases on every read, and throws NullPointerException if setParse was never called
        // with a value.
        return parse.toLowerCase();
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    @Override
    public String toString() {
        return "TherHistoryBean{" +
                "tempList=" + tempList +
                ", parse='" + parse + '\'' +
                '}';
    }
}
