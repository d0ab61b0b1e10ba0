/*
 * Immutable result of a password check, a pass flag and a device number, that can be read only
 * through toString.
 */
package com.evmero.protocol.model.datas;

/**
 * 密码确认结果：是否通过，设备版本号
 */
public class PwdData {
    private final boolean pass;
    private final int deviceNumber;

    public PwdData(boolean pass, int deviceNumber) {
        this.pass = pass;
        this.deviceNumber = deviceNumber;
    }

    @Override
    public String toString() {
        return "PwdData{pass=" + pass + ", deviceNumber=" + deviceNumber + "}";
    }
}
