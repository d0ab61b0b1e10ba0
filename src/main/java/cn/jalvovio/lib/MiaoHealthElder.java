package cn.jalvovio.lib;

import cn.jalvovio.lib.listeners.MiaoElderDataLinstener;
import cn.jalvovio.lib.listeners.MiaoElderLinstener;

/**
 * Queries for elder care devices: position, history, emergency contacts and alerts, each by user
 * and device ID.
 */
public interface MiaoHealthElder {
    /**
     * 获取某个老人的当前位置信息
     *
     * @param userId                      用户ID
     * @param deviceID                    设备ID
     * @param miaoQueryApiHeartDataListener 数据监听
     */
    void getElderPosition(String userId, String deviceID, MiaoElderDataLinstener miaoQueryApiHeartDataListener);

    /**
     * 获取某个老人的位置列表
     *
     * @param userId                      用户ID
     * @param deviceID                    设备ID
     * @param miaoQueryApiHeartDataListener 数据监听
     */
    void getElderPositionList(String userId, String deviceID, MiaoElderDataLinstener miaoQueryApiHeartDataListener);


    /**
     * 添加紧急联系人
     *
     * @param userId                      用户ID
     * @param deviceID                    设备ID
     * @param contact                     联系人
     * @param contactPhone                联系人电话
     * @param miaoElderLinstener          结果监听
     */
    void addEdlerContact(String userId,String deviceID,String contact,String contactPhone,MiaoElderLinstener miaoElderLinstener);


    /**
     * 获取老人的告警信息
     *
     * @param userId                      用户ID
     * @param deviceID                    设备ID
     * @param miaoQueryApiHeartDataListener 数据监听
     */
    void getElderAlert(String userId,String deviceID,MiaoElderDataLinstener miaoQueryApiHeartDataListener);


}
