/*
 * Plain mutable holder for the result handed back to the caller: an int code, an error message and
 * a SuccessResult with the device state. It does no checking, so which fields get set for success
 * or failure is up to whoever fills it.
 */
package com.cynenix.micms.bean;

/**
 * 回调给调用方的结果（以 JSON 串传出）：code 0 成功，-1 失败
 */
public class CallResult {

    /**
     * 0 means success and -1 failure, per the class comment; an unset int is 0, so a fresh
     * instance reads as success.
     */
    private int code;
    private String errorMsg;
    private SuccessResult successResult;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public SuccessResult getSuccessResult() {
        return successResult;
    }

    public void setSuccessResult(SuccessResult successResult) {
        this.successResult = successResult;
    }
}
