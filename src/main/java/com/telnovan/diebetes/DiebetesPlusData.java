/*
 * Holds one reading as an immutable pair of raw value and measurement time, both fixed at
 * construction.
 */
package com.telnovan.diebetes;

import java.util.Date;

/**
 * 一条血糖记录：值(0.01 mmol/L)与测量时间
 */
public class DiebetesPlusData {
    private final Integer value;
    private final Date time;

    public DiebetesPlusData(Integer value, Date time) {
        this.value = value;
        this.time = time;
    }

    public Integer getValue() {
        return value;
    }

    public Date getTime() {
        return time;
    }
}
