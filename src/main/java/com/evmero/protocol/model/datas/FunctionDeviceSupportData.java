/*
 * Immutable pair describing device features: a status for the new sport calculation and a day
 * count, both fixed in the constructor, with a toString for logging.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * 设备支持的功能：新的运动计算方式，设备保存数据的天数
 */
public class FunctionDeviceSupportData {
    private final EFunctionStatus newCalcSport;
    /**
     * Day count as the device reports it; it never changes after construction.
     */
    private final int wathcDay;

    public FunctionDeviceSupportData(EFunctionStatus newCalcSport, int wathcDay) {
        this.newCalcSport = newCalcSport;
        this.wathcDay = wathcDay;
    }

    public EFunctionStatus getNewCalcSport() {
        return newCalcSport;
    }

    public int getWathcDay() {
        return wathcDay;
    }

    @Override
    public String toString() {
        return "FunctionDeviceSupportData{newCalcSport=" + newCalcSport + ", wathcDay=" + wathcDay + "}";
    }
}
