/*
 * Bundles a record's summary, per-minute detail and analysis into one serializable bean. Each part
 * is set separately and stays null until set, so readers must null-check analysis in particular.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 一条记录：概要、详情与分析（记录太短时分析为 null）
 */
public class HistoryData extends BaseBean {
    private static final long serialVersionUID = 1L;

    private Summary summary;
    private Detail detail;
    private Analysis analysis;

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public Analysis getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Analysis analysis) {
        this.analysis = analysis;
    }
}
