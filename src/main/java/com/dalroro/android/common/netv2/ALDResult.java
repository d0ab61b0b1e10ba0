/*
 * A holder for one request outcome, filled by ALDBaseHttpClient. It carries the code and errorMsg
 * (from the server or a local error code), obj (from the data field) and the needLogin flag.
 */
package com.dalroro.android.common.netv2;

/**
 * The outcome of one request as the listener gets it: code "1" is success, obj the decoded data.
 */
public class ALDResult {

    private String code;
    private String errorMsg;
    private Object obj;
    private boolean hasNext;
    private int totalCount;
    /**
     * Set by checkResponseState when the code is 401; dataLoadDone then calls requestNeedLogin
     * instead of the listener's dataLoadDone.
     */
    private boolean needLogin;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
