/*
 * Immutable pair of battery percentage and voltage, fixed in the constructor with no range check
 * and read back through two getters.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 电量：百分比与电压（毫伏）
 */
public class BatteryBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int quantity;
    private int voltage;

    public BatteryBean(int quantity, int voltage) {
        this.quantity = quantity;
        this.voltage = voltage;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getVoltage() {
        return voltage;
    }
}
