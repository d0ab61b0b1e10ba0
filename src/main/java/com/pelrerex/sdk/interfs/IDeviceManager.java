/*
 * Contract for a device manager: registering result and state callbacks, connecting by address
 * with a timeout, logging in, querying versions and info, and sending raw frames. Each METHOD_*
 * constant is the callback type a result carries, so one callback shared by several requests can
 * tell their results apart.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;

/**
 * 设备管理。METHOD_* 为各请求在 CallbackData 中的回调类型（CallbackData.CALLBACK_TYPE_DEVICE 起）
 */
public interface IDeviceManager {
    short METHOD_LOGIN = 1000;
    short METHOD_DEVICE_VERSION_GET = 1001;
    short METHOD_UPGRADE = 1003;
    short METHOD_UPGRADE_SUMMARY = 1004;
    short METHOD_UPGRADE_DETAIL = 1005;
    short METHOD_SET_MTU = 1006;
    short METHOD_DEVICE_OPER = 1007;

    CONNECTION_STATE getConnectionState();

    boolean isConnected();

    void registCallBack(IBaseCallback callBack);

    void unRegistCallBack(IBaseCallback callBack);

    void connectDevice(String address, int timeOut);

    void connectDevice(String address, DeviceType deviceType, int timeOut);

    void disconnect();

    void release();

    IDeviceManager getMaster();

    void login(String account, int userId, int time, int zoneOffset);

    void getDeviceVersion(int timeout);

    void getDeviceInfo(int timeout);

    /**
     * 透传指令：按 type（帧类型）与 msgType 发送 body，结果的 data 为设备回复的内容
     */
    void deviceOper(byte type, byte msgType, byte[] body, int timeout, IResultCallback callback);

    /**
     * Blocking form of deviceOper: the result comes back as the return value instead of through a
     * callback.
     */
    CallbackData deviceOper(byte type, byte msgType, byte[] body, int timeout);
}
