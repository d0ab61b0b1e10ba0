/*
 * Declares the public SDK surface: client token setup, one-time device initialization, BLE
 * scanning, weighing sessions, and scale configuration over BLE or REST. Each method returns
 * nothing and reports its outcome through the listener or callback passed to it. The REST-backed
 * methods, including the display configuration and the weighing upload, depend on the token from
 * initializeClient, so that call comes first.
 */
package com.zalsarel.android.api;

import android.app.Activity;

import com.zalsarel.android.api.net.ClientTokenManager;
import com.zalsarel.android.api.net.RestApi;
import com.zalsarel.android.api.net.dto.BaseObject;
import com.zalsarel.android.api.net.dto.DTODevice;
import com.zalsarel.android.api.net.dto.DTODeviceConfig;
import com.zalsarel.android.api.net.dto.DTOGuestInfo;
import com.zalsarel.android.api.net.dto.DeviceDisplayConfig;
import com.zalsarel.lib.core.scan.MODeviceScanner;
import com.zalsarel.lib.core.scan.ScanFilter;

/**
 * MoSDK implements this interface as one shared instance. startConfigDisplay calls the server
 * first and uses BLE only after the server accepts the change; quitWeight ends the scanning that
 * startWeight began.
 */
public interface ISDKApi {

    /**
     * 配置 SDK 调试模式，在调试模式下，SDK 会打印各种调试信息, 正式环境，务必关闭调试模式
     *
     * @param debugMode true 代表开启 debug 模式
     */
    void setDebugMode(boolean debugMode);

    /**
     * 初始化 SDK 客户端，客户端依赖此初始化流程返回的 ClientToken，
     * 进行后续 API 的调用
     */
    void initializeClient(String clientId, String clientKey, ClientTokenManager.OnClientTokenExpirationListener expirationListener);

    /**
     * 初始化设备，第一次连接某个设备时需要进行此初始化步骤（发送清零指令），成功后不再重复初始化
     */
    void initializeDevice(String macAddress, DeviceInitListener callback);

    /**
     * 开始蓝牙扫描设备
     */
    void startScanDevice(ScanFilter filter, MODeviceScanner.DeviceScanListener deviceScanListener);

    /**
     * 停止蓝牙扫描设备
     */
    void stopScanDevice();

    /**
     * 启动称量，称量状态和结果通过 stateListener 回调
     */
    void startWeight(String scaleMacAddress, String externalUserId, DTOGuestInfo.Gender gender, int age, Double height, WeightStateListener stateListener);

    /**
     * 退出称量模式，停止对蓝牙设备的操作
     */
    void quitWeight();

    /**
     * 将wifi热点SSID、Password信息通过BLE传送给秤
     */
    void startConfigWifi(Activity activity, String macAddress, String ssid, String password, BLEConnectionConfigListener configWifiStateListener);

    /**
     * 配置秤的显示信息：这里分为两个部分：
     * <p>
     * 1. 通过REST网络接口updateConfigurations，将配置信息保存在服务器；
     * 2. 成功后通过BLE将配置发送给秤。
     * 方法执行过程对调用者透明，在配置完成后，调用回调函数告知调用者成功与否。
     */
    void startConfigDisplay(Activity activity, String scaleMacAddress, DeviceDisplayConfig displayDscDTO, BLEConnectionConfigListener displayCfgListener);

    /**
     * 通过REST网络接口retrieveConfigurations，获取秤的显示信息：
     */
    void retrieveConfigurations(String scaleMacAddress, RestApi.RequestCallback<DTODeviceConfig> callback);

    /**
     * 通过REST网络接口 retrieveDeviceByMacAddress，获取秤的信息：
     */
    void retrieveDeviceByMacAddress(String scaleMacAddress, RestApi.RequestCallback<DTODevice> callback);

    /**
     * 通过REST网络接口 updateScaleBattery 上报秤的电量
     */
    void updateScaleBattery(String scaleMacAddress, float battery, RestApi.RequestCallback<BaseObject> callback);


}
