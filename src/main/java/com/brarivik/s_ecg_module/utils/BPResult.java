/*
 * Value holder for one recorded session: the decoded sample list plus the average, highest and
 * lowest heart values that BPreprocessor fills in after parsing.
 */
package com.brarivik.s_ecg_module.utils;

import java.util.ArrayList;
import java.util.List;

class BPResult {
    /**
     * This empty list is replaced by whatever the constructor receives, including null.
     */
    private List<Double> dataArray = new ArrayList<>();
    private double avgXlResult;
    private double maxXlResult;

    public BPResult(List<Double> dataArray, double avgXlResult, double maxXlResult, double minXlResult) {
        // Stores the caller's list itself, so later edits to that list show through getDataArray.
        this.dataArray = dataArray;
        this.avgXlResult = avgXlResult;
        this.maxXlResult = maxXlResult;
        this.minXlResult = minXlResult;
    }

    @Override
    public String toString() {
        return "BPResult{" +
                "dataArray = " + dataArray +
                ", avgXlResult=" + avgXlResult +
                ", maxXlResult=" + maxXlResult +
                ", minXlResult=" + minXlResult +
                '}';
    }

    public List<Double> getDataArray() {
        return dataArray;
    }

    public void setDataArray(List<Double> dataArray) {
        this.dataArray = dataArray;
    }

    public double getAvgXlResult() {
        return avgXlResult;
    }

    public void setAvgXlResult(double avgXlResult) {
        this.avgXlResult = avgXlResult;
    }

    public double getMaxXlResult() {
        return maxXlResult;
    }

    public void setMaxXlResult(double maxXlResult) {
        this.maxXlResult = maxXlResult;
    }

    public double getMinXlResult() {
        return minXlResult;
    }

    public void setMinXlResult(double minXlResult) {
        this.minXlResult = minXlResult;
    }

    /**
     * Declared last but still set by the constructor; field order only matters for initializers,
     * and this field has none.
     */
    private double minXlResult;
}
