/*
 * Callback that reports whether syncing personal information succeeded, as an EOprateStauts.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.enums.EOprateStauts;

/**
 * 同步个人信息的结果
 */
public interface IPersonInfoDataListener {
    void OnPersoninfoDataChange(EOprateStauts eOprateStauts);
}
