/*
 * Holds per-sample integer arrays for one record, namely two feature series, status flags,
 * humidity and temperature, as a mutable bean. Its setters keep the caller's arrays by reference
 * and its getters hand those same arrays back.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.Arrays;

public class Detail extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int[] feature1;
    private int[] feature2;
    private int[] statusFlag;

    private int[] eHumidity;
    private int[] eTemp;

    public int[] getFeature1() {
        return feature1;
    }

    public void setFeature1(int[] feature1) {
        this.feature1 = feature1;
    }

    public int[] getFeature2() {
        return feature2;
    }

    public void setFeature2(int[] feature2) {
        this.feature2 = feature2;
    }

    public int[] getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(int[] statusFlag) {
        this.statusFlag = statusFlag;
    }

    public int[] geteHumidity() {
        return eHumidity;
    }

    public void seteHumidity(int[] eHumidity) {
        this.eHumidity = eHumidity;
    }

    public int[] geteTemp() {
        return eTemp;
    }

    public void seteTemp(int[] eTemp) {
        this.eTemp = eTemp;
    }

    @Override
    public String toString() {
        // Prints only statusFlag, through Arrays.toString, which yields null for an unset array;
        // the other four arrays never appear.
        return "Detail [ statusFlag=" + Arrays.toString(statusFlag) + "]";
    }
}
