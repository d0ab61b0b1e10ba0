/*
 * Success flag fixed at construction and only read afterward.
 */
package com.briririo.blesdk.business.bean;

/**
 * 体温计设置（时间同步、报警、历史回复）的结果
 */
public class CommonSetBean {
    //是否设置成功
    private boolean ok;

    public CommonSetBean(boolean ok) {
        this.ok = ok;
    }

    public boolean isOk() {
        return ok;
    }
}
