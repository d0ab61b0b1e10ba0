/*
 * Holds one labelled integer result together with a position, both set in the constructor and
 * changeable through plain setters.
 */
package com.brarivik.s_ecg_module.bean;

public class SECGAIResultInfo {
    private String result_name;
    private int result_value;
    /**
     * Position is stored as given, and nothing here checks it against a list size or any range.
     */
    private int position;

    public SECGAIResultInfo(String result_name,int result_value,int position){
        this.result_name = result_name;
        this.result_value = result_value;
        this.position = position;
    }

    public String getResult_name() {
        return result_name;
    }

    public void setResult_name(String result_name) {
        this.result_name = result_name;
    }

    public int getResult_value() {
        return result_value;
    }

    public void setResult_value(int result_value) {
        this.result_value = result_value;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
