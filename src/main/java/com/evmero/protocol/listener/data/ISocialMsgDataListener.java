/*
 * Callback that receives which message reminders the device supports, as one
 * FunctionSocailMsgData.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.FunctionSocailMsgData;

/**
 * 设备支持的消息提醒（确认密码后设备返回）
 */
public interface ISocialMsgDataListener {
    void onSocialMsgSupportDataChange(FunctionSocailMsgData functionSocailMsgData);
}
