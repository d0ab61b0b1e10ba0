/*
 * Blood-pressure calibration command; the one-argument constructor leaves diastolic and systolic
 * at 0.
 */
package com.solmeza.multi.jsonprotocol;

/**
 * 血压校准命令：flag 1 校准，2 查询结果
 */
public class BPCalibration {
    public int flag;
    public int diastolic;
    public int systolic;

    public BPCalibration(int flag) {
        this.flag = flag;
    }

    public BPCalibration(int flag, int diastolic, int systolic) {
        this.flag = flag;
        this.diastolic = diastolic;
        this.systolic = systolic;
    }
}
