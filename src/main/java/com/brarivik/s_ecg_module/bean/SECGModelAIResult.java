/*
 * Carries the reply of getSECGDiagnoseResult: four integer series counts, three result texts and a
 * pdfurl string, each with a plain getter and setter.
 */
package com.brarivik.s_ecg_module.bean;

/**
 * 心电诊断结果
 */
public class SECGModelAIResult {

    /**
     * The four series counts are ints here but Strings in SECGModelUserRecord, so moving a count
     * between the two types needs a conversion. A count that is never set reads as 0, which cannot
     * be told apart from a real zero.
     */
    private int noisy_series;
    /**
     * The pdfurl field is a plain String, not a parsed URL, so its form is not checked here.
     */
    private String pdfurl;
    private String diagnosis_result;
    private int others_series;
    private int normal_series;
    private String af_diagnosis_detail;
    private String xl_diagnosis_result;
    private int af_series;

    public int getNoisy_series() {
        return noisy_series;
    }

    public void setNoisy_series(int noisy_series) {
        this.noisy_series = noisy_series;
    }

    public String getPdfurl() {
        return pdfurl;
    }

    public void setPdfurl(String pdfurl) {
        this.pdfurl = pdfurl;
    }

    public String getDiagnosis_result() {
        return diagnosis_result;
    }

    public void setDiagnosis_result(String diagnosis_result) {
        this.diagnosis_result = diagnosis_result;
    }

    public int getOthers_series() {
        return others_series;
    }

    public void setOthers_series(int others_series) {
        this.others_series = others_series;
    }

    public int getNormal_series() {
        return normal_series;
    }

    public void setNormal_series(int normal_series) {
        this.normal_series = normal_series;
    }

    public String getAf_diagnosis_detail() {
        return af_diagnosis_detail;
    }

    public void setAf_diagnosis_detail(String af_diagnosis_detail) {
        this.af_diagnosis_detail = af_diagnosis_detail;
    }

    public String getXl_diagnosis_result() {
        return xl_diagnosis_result;
    }

    public void setXl_diagnosis_result(String xl_diagnosis_result) {
        this.xl_diagnosis_result = xl_diagnosis_result;
    }

    public int getAf_series() {
        return af_series;
    }

    public void setAf_series(int af_series) {
        this.af_series = af_series;
    }
}
