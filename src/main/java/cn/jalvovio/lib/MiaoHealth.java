/*
 * The health-service interface that MiaoApplication.getMiaoHealthManager returns from the core
 * class. It groups user registration, device binding and unbinding, and paged device catalog
 * queries. It also covers time-ranged data queries, BLE scanning and connection, serial-port
 * measurement, Wi-Fi listing, sleep uploads and step counting. Most operations return nothing and
 * report through the listener passed in. getSign, getWifiList and checkDeviceConnect return their
 * results directly. Two error codes with matching messages are declared for the uninitialized and
 * unregistered states.
 */
package cn.jalvovio.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoConnectPortListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoLocalDataListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiHeartDataListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.listeners.MiaoSetDataSourceListener;
import cn.jalvovio.lib.listeners.MiaoUnBindAllListener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.listeners.ScanDeviceNoListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface MiaoHealth {


    /**
     * Error code paired with MSG_ERR_UN_INIT; interface constants are implicitly public static
     * final.
     */
    int CODE_ERR_UN_INIT = 1001;
    /**
     * Error code paired with MSG_ERR_UN_REGISTR.
     */
    int CODE_ERR_UN_REGISTR = 1002;

    /**
     * Message text that goes with CODE_ERR_UN_INIT.
     */
    String MSG_ERR_UN_INIT = "请先初始化";
    /**
     * Message text that goes with CODE_ERR_UN_REGISTR.
     */
    String MSG_ERR_UN_REGISTR = "请先获取用户token";

    /**
     * 用户唯一身份标识注册（必填）
     *
     * @param userIdentity （用户唯一身份标识：未完成注册则不允许访问接口）
     */
    void registerUserIdentity(String userIdentity, MiaoRegisterListener miaoRegisterListener);

    /**
     * 绑定设备
     *
     * @param userIdentity       用户唯一身份标识
     * @param deviceID           设备厂商的设备唯一标识 区别于设备ID,设备唯一标识有厂商自己提供,并保证当前企业旗下的设备唯一
     * @param miaoBindListener 绑定结果监听
     */
    void bindDevice(String userIdentity, String deviceID, MiaoBindListener miaoBindListener);

    /**
     * 解绑设备
     *
     * @param userIdentity   用户唯一身份标识
     * @param deviceID       设备厂商的设备唯一标识 区别于设备ID,设备唯一标识有厂商自己提供,并保证当前企业旗下的设备唯一
     * @param miaoBindListener 解绑定结果监听
     */
    void unbindDevice(String userIdentity, String deviceID, MiaoUnBindListener miaoBindListener);


    /**
     * Takes no user or device argument, unlike unbindDevice; the result arrives through the
     * listener.
     */
    void unbindAllDevice(MiaoUnBindAllListener miaoBindListener);

    /**
     * 检测设备绑定状态
     *
     * @param userIdentity       用户唯一身份标识
     * @param deviceID           设备厂商的设备唯一标识 区别于设备ID,设备唯一标识有厂商自己提供,并保证当前企业旗下的设备唯一
     * @param checkBindListener 绑定结果监听
     */
    void checkDevice(String userIdentity, String deviceID, MiaoCheckBindListener checkBindListener);


    /**
     * Sets a data source for one user's device under a given data type; dataSource is a plain int
     * code and the result goes to the listener.
     */
    void setDeviceDataSource(String userIdentity, String deviceID,DataTypeEnum deviceType,int dataSource,MiaoSetDataSourceListener bindSourceListener);

    /**
     * 获取设备列表
     *
     * @param page 页码
     * @param miaoDeviceListListener 设备结果监听
     */
    void fetchDeviceListByFunction(DataTypeEnum deviceType, int page, MiaoDeviceListListener miaoDeviceListListener);

    /**
     * 获取用户设备列表
     * @param deviceType 设备功能
     * @param page 页码
     * @param userDeviceListListener 设备结果监听
     */
    void fetchUserDeviceList(DataTypeEnum deviceType,int page,MiaoUserDeviceListListener userDeviceListListener);

    /**
     * Unlike the String user identities elsewhere, this overload takes the user identity as a
     * long, with a page number for paging.
     */
    void fetchDeviceList(long userIdentity, int page, MiaoDeviceListListener miaoDeviceListListener);


    /**
     * Searches by keyword for one user, reporting through the same list listener type as
     * fetchDeviceList.
     */
    void fetchSearchDevice(long userIdentity, String keyword, MiaoDeviceListListener miaoDeviceListListener);

    /**
     * Looks up a single device by its ID and delivers the detail to the listener.
     */
    void fetchDeviceDetail(String deviceID, MiaoDeviceDetailListener miaoDeviceListListener);


    /**
     * 获取设备分类
     *
     * @param miaoDeviceTypeListener 设备操作监听
     */
    void fetchDeviceTypeList(MiaoDeviceTypeListener miaoDeviceTypeListener);

    /**
     * 获取访问api接口的签名
     */
    String getSign(JSONObject params);

    /**
     * 请求某设备指定时间段API数据
     *
     * @param userId           用户ID
     * @param deviceID         设备ID
     * @param startTime        时间戳
     * @param endTime          时间戳
     * @param deviceType       请求数据类型
     * @param miaoQueryApiDataListener 数据监听
     */
    void fetchApiDeviceData(String userId, String deviceID, long startTime, long endTime, DataTypeEnum deviceType, MiaoQueryApiDataListener miaoQueryApiDataListener);



    /**
     * 请求某个心率指定时间段API数据
     *
     * @param userId                        用户ID
     * @param deviceID                      设备ID
     * @param startTime                     时间戳
     * @param endTime                       时间戳
     * @param page                          页码
     * @param pageSize                      每页条数
     * @param miaoQueryApiHeartDataListener 数据监听
     */
    void fetchApiDeviceHeartData(String userId, String deviceID, long startTime, long endTime, int page, int pageSize, MiaoQueryApiHeartDataListener miaoQueryApiHeartDataListener);


    /**
     * Takes both a device ID and a separate deviceNo along with the user identity; the outcome
     * goes to ScanDeviceNoListener.
     */
    void scanDevice_no(String deviceId, String userIdentity, String deviceNo, ScanDeviceNoListener scanDeviceNoListener);

    /**
     * 心率测量
     */
    void fetchHeartRate(String userId, String deviceId, String localDeviceId, HashMap params, MiaoConnectBleListener miaoConnectBleListener);


    /**
     * 开始扫描设备
     */
    void scanBLEDevice(String bleName, String serviceUUID, long scanTime, MiaoScanBleListener scanBleListener);

    /**
     * 停止扫描设备
     */
    void stopScanBLEDevice();

    /**
     * 开始BLE连接心率测量
     */
    void fetchBLEConnect(String userId, String deviceId, String localDeviceId, HashMap params, int scanTime, Activity mContext, View containerBottom, MiaoConnectBleListener connectBleListener);


    /**
     * 串口开始测量
     */
    void startPortMeasure(Context contex, String userId, String deviceId, String localDeviceId, HashMap params, MiaoConnectPortListener connectPortListener);

    /**
     * 串口停止测量
     */
    void stopPortMeasure(int baudRate);


    /**
     * 获取所有wifi设备
     */
    List<HashMap<String, String>> getWifiList();



    /**
     * 批量发送睡眠数据
     */
    void sendSleepProData(String userId, String deviceId, SleepBeanProImpl obj);
    /**
     * 断开所有心率链接设备
     */
    void disConnectAll();

    /**
     * Checks a connection by MAC address and returns an int status instead of calling a listener.
     */
    int checkDeviceConnect(String mac);

    /**
     * Takes a Context to set up step counting, separate from getCurrentSteps, which only takes a
     * listener.
     */
    void initStepManager(Context context);

    /**
     * Delivers the current step data asynchronously through MiaoLocalDataListener.
     */
    void getCurrentSteps(MiaoLocalDataListener miaoLocalDataListener);

    /**
     * Takes an Activity and a container View with the device ID, as fetchBLEConnect does for its
     * UI.
     */
    void initRuiKangEcgDevice(String deviceId, Activity activity,View contentView);
}
