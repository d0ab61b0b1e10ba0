/*
 * Callback that carries the result of the password check as one PwdData.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.PwdData;

/**
 * 密码确认结果
 */
public interface IPwdDataListener {
    void onPwdDataChange(PwdData pwdData);
}
