/*
 * Groups the Analysis, Detail and Summary of one record with a status code; each part is held by
 * reference and replaced through its setter.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class HistoryData extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 1, while every other field here starts as null.
     */
    private  int dataStatus=1;

    private Analysis analy;
    private Detail detail;
    private Summary summ;

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public Analysis getAnaly() {
        return analy;
    }

    public Detail getDetail() {
        return detail;
    }

    public Summary getSummary() {
        return summ;
    }

    public void setAnaly(Analysis analy) {
        this.analy = analy;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public void setSummary(Summary summ) {
        this.summ = summ;
    }


    @Override
    public String toString() {
        // Labels itself DataBean and leaves out dataStatus. Each part is printed through its own
        // toString, or as null when unset.
        return "DataBean{" +
                "analy=" + analy +
                ", detail=" + detail +
                ", summ=" + summ +
                '}';
    }
}
