/*
 * Holds the code, msg and data of one reply; with getters only, its fields are filled
 * reflectively, for example by Gson.
 */
package com.brarivik.base_module.http;

/**
 * cs_server 接口返回：code 为 0 时成功，msg 为说明，data 为数据
 */
public class BaseDataModel<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
