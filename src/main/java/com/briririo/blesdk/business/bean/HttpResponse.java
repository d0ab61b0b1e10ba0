package com.briririo.blesdk.business.bean;

/**
 * 接口返回的公共部分：code 为 0 表示成功，msg 为说明
 */
public class HttpResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
