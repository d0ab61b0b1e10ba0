/*
 * code and msg have setters but no getters, so this class only writes them.
 */
package com.briririo.blesdk.business.bean;

/**
 * 接口返回的公共部分：code 为 0 表示成功，msg 为说明
 */
public class HttpResponse {
    private int code;
    private String msg;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
