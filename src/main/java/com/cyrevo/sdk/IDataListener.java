package com.cyrevo.sdk;

/**
 * Callbacks for results requested through BluetoothSDKBase.
 */
public interface IDataListener {

    /**
     * 秤上的用户
     *
     * @param userId
     */
    void onScaleUser(int userId);

    /**
     * 收到体重通知
     *
     * @param userId
     * @param weight
     */
    void onNotificationWeight(int userId, float weight);

    /**
     * 收到BodyInfo通知
     *
     * @param bodyInfo
     */
    void onNotificationBodyInfo(BodyInfo bodyInfo);

    /**
     * 读取HardwareID
     *
     * @param id
     */
    void onReadHardwareID(String id);

    /**
     * 读取到硬件版本信息
     *
     * @param version
     */
    void onReadHardwareSoftVar(int version);

    /**
     * 设置硬件ID的结果
     *
     * @param statusCode
     */
    void onSetHardwareId(int statusCode);

    /**
     * 重置硬件ID的结果
     */
    void onResetHardwareId(int statusCode);
}
