/*
 * Immutable record of four reminder-support statuses (phone, message, wechat and qq), each an
 * EFunctionStatus fixed in the constructor. No getters exist, so toString, which lists all four
 * for logging, is the only way to read them.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * 设备支持的消息提醒：来电，短信，微信，QQ
 */
public class FunctionSocailMsgData {
    private final EFunctionStatus phone;
    private final EFunctionStatus msg;
    private final EFunctionStatus wechat;
    private final EFunctionStatus qq;

    public FunctionSocailMsgData(EFunctionStatus phone, EFunctionStatus msg, EFunctionStatus wechat, EFunctionStatus qq) {
        this.phone = phone;
        this.msg = msg;
        this.wechat = wechat;
        this.qq = qq;
    }

    @Override
    public String toString() {
        return "FunctionSocailMsgData{phone=" + phone + ", msg=" + msg + ", wechat=" + wechat + ", qq=" + qq + "}";
    }
}
