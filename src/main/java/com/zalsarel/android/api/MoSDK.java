/*
 * Implements the SDK entry point as a process-wide singleton that holds the main-thread handler,
 * the device scanner and the application context. Device initialization and scale configuration go
 * through BLE command helpers. Weighing combines a REST preparation call, a filtered BLE scan that
 * reports live and locked weights, and a REST upload of the locked result through WeightHelper.
 * The weighing callbacks share the fields holding the last weights and the tracked scale address.
 * getInstance must run before getContext or getHandler.
 */
package com.zalsarel.android.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.zalsarel.android.api.ble.BleCommandManager;
import com.zalsarel.android.api.net.ClientTokenManager;
import com.zalsarel.android.api.net.RestApi;
import com.zalsarel.android.api.net.dto.BaseObject;
import com.zalsarel.android.api.net.dto.DTODevice;
import com.zalsarel.android.api.net.dto.DTODeviceConfig;
import com.zalsarel.android.api.net.dto.DTOGuestInfo;
import com.zalsarel.android.api.net.dto.DeviceDisplayConfig;
import com.zalsarel.android.api.net.dto.MeasurementRequest;
import com.zalsarel.android.api.utils.PrefAccessor;
import com.zalsarel.lib.core.BleScannerJB;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;
import com.zalsarel.lib.core.scan.MODeviceScanner;
import com.zalsarel.lib.core.scan.ScanFilter;
import com.zalsarel.lib.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 入口
 *
 */
public class MoSDK implements ISDKApi {

    private static MoSDK sInstance;
    private MODeviceScanner mDeviceScanner;
    private Handler mHandler;
    /**
     * Holds the Application passed to the first getInstance call.
     */
    private Context sContext;

    // 最近一次称量中和锁定的重量，用于过滤重复回调
    double lastScallingWeight = 0.0f;
    /**
     * A new live weight resets this to zero, so the same locked value is uploaded again after a
     * fresh round of live readings.
     */
    double lastScaleLockWeight = 0.0f;
    /**
     * Address of the scale in the current weighing round; the first live or locked weight sets it,
     * and the scale's step-down report clears it.
     */
    String tartgetDeviceMac;

    /**
     * Reads the singleton, so getInstance must have been called first.
     */
    public static Context getContext() {
        return sInstance.sContext;
    }

    private MoSDK() {

    }

    /**
     * Only the first call builds the instance; later calls return the same instance and ignore
     * their argument.
     */
    public static MoSDK getInstance(Application sContext) {
        if (sInstance == null) {
            sInstance = new MoSDK();
            sInstance.sContext = sContext;
            sInstance.mHandler = new Handler(sContext.getMainLooper());
            sInstance.mDeviceScanner = new MODeviceScanner(sContext);
        }
        return sInstance;
    }

    public static Handler getHandler() {
        return sInstance.mHandler;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // A global flag read by Trace, so it switches debug output for all logging done through
        // Trace.
        Trace.DEBUG_MODE = debugMode;
    }

    @Override
    public void initializeClient(String clientId, String clientKey, ClientTokenManager.OnClientTokenExpirationListener expirationListener) {
        ClientTokenManager.checkClientToken(clientId, clientKey, expirationListener);
    }

    @Override
    public void initializeDevice(String macAddress, final DeviceInitListener callback) {
        // Example: AA:BB:CC:DD:EE:FF gives the key AABBCCDDEEFFMOSDK, one preference flag per
        // scale.
        final String initDevKey = macAddress.replaceAll(":", "") + "MOSDK";

        // Once the flag is saved, later calls report success at once without connecting.
        if (PrefAccessor.getInstance().getBoolean(initDevKey, false)) {
            callback.onDeviceInitSuccess();
            return;
        }

        BleConnectionHelper helper = BleConnectionHelper.newInstance(sContext);
        // Initialization is a scale-clear command with the auto-zero parameter set, started with a
        // fresh retry budget (reset true).
        ConnectRequestInfo requestInfo = new ConnectRequestInfo(macAddress, BaseAppResponseV2.ResponseCommandType.request_scale_clear);
        requestInfo.setAutoZeroParameter(true);

        helper.startConnectionRequest(requestInfo, new BleConnectionHelper.ScrenCfgListener() {
            @Override
            public void onConnecting() {
            }

            @Override
            public void onReconnecting() {
            }

            @Override
            public void onConnectFailed(int error_code, String error_message) {
                callback.onDeviceInitFailure();
            }

            @Override
            public void onSuccess(BaseAppResponseV2.ResponseCommandType type) {
                // The flag is saved only on success, so a device that failed is tried again on the
                // next call.
                PrefAccessor.getInstance().saveBoolean(initDevKey, true);
                callback.onDeviceInitSuccess();
            }

            @Override
            public void onVersionPowerRead(VersionPowerInfo versionInfo) {
            }

        }, true);
    }

    @Override
    public void startScanDevice(ScanFilter filter, MODeviceScanner.DeviceScanListener deviceScanListener) {
        // The listener and filter are set before scanning starts, so the first results already use
        // them.
        mDeviceScanner.setDeviceScanListener(deviceScanListener);
        mDeviceScanner.setScanFilter(filter);
        mDeviceScanner.startScan();
    }

    @Override
    public void stopScanDevice() {
        mDeviceScanner.stopScan();
    }

    @Override
    public void startWeight(String scaleMacAddress, String externalUserId, DTOGuestInfo.Gender gender, int age, Double height, final WeightStateListener stateListener) {
        // 通过PrepareMeasurement接口发送由用户信息组成的DTOGuestInfo
        final DTOGuestInfo guest = new DTOGuestInfo();
        guest.setAge(age);
        guest.setGender(gender);
        guest.setHeight(height);
        // The preparation call is not awaited: WeightHelper only logs its errors, and scanning
        // starts right away.
        WeightHelper.prepareMeasurement(scaleMacAddress, externalUserId, guest, stateListener);

        // 只跟踪指定mac地址的秤
        List<String> scaleTrackLists = new ArrayList<>();
        scaleTrackLists.add(scaleMacAddress);
        ScanFilter bleScaleScanFilter = new ScanFilter();
        bleScaleScanFilter.setTargetDevices(scaleTrackLists);
        // Stops any running scan so that the new filter and listener take over.
        BleScannerJB.get(sContext).stopScan();

        final String tmpExternalUserId = externalUserId;

        BleScannerJB.get(sContext).startScan(bleScaleScanFilter, new BleScannerJB.ScaleStatusListener() {
            @Override
            public void onScaling(String macAddress, double currentWeight) {
                Trace.d("startWeight onScaling mac="+macAddress+" weight="+currentWeight);
                // The first weight in a round claims the scale address, which onScaleDown and
                // onIdle then check.
                if (tartgetDeviceMac == null) {
                    tartgetDeviceMac = macAddress;
                }

                // An exact comparison drops repeated readings, so onWeighting fires only when the
                // value changes; for example, 60.2, 60.2, 60.3 gives two calls.
                if (lastScallingWeight == currentWeight) {
                    return;
                }
                lastScallingWeight = currentWeight;

                stateListener.onWeighting(lastScallingWeight);
                //清空
                lastScaleLockWeight = 0.0f;
            }

            @Override
            public void onScaleDown(String macAddress, BleScannerJB.ScaleMode scaleMode) {
                Trace.d("startWeight onScaleDown mac="+macAddress);
                // With no tracked scale, no round is in progress, so the step-down is ignored.
                if (tartgetDeviceMac == null) {
                    return;
                }

                stateListener.onIdle(scaleMode);
                // Clearing the address ends the round; the next weight starts a new one.
                tartgetDeviceMac = null;
            }

            @Override
            public void onLockedWeight(String macAddress, double lockedWeight, float impedance, BleScannerJB.ScaleMode scaleMode, Boolean scaleImpFlag) {
                Trace.d("startWeight onLockedWeight mac="+macAddress+" weight="+lockedWeight);
                // A locked weight with no live weight before it starts a round of its own.
                if (tartgetDeviceMac == null) {
                    tartgetDeviceMac = macAddress;
                    //清空
                    lastScaleLockWeight = 0.0f;
                }

                // Repeated locked reports with the same value are ignored, so each distinct locked
                // value is uploaded once.
                if (lastScaleLockWeight == lockedWeight) {
                    return;
                }
                lastScaleLockWeight = lockedWeight;

                // 收到锁定重量后停止蓝牙数据接收，并上传称量结果
                BleScannerJB.get(sContext).terminate();
                // The request combines the scan data with the guest built above, the same object
                // sent with prepareMeasurement.
                MeasurementRequest measurementRequest = new MeasurementRequest();
                measurementRequest.setExternalUserId(tmpExternalUserId);
                measurementRequest.setImpedance((double) impedance);
                measurementRequest.setScaleImpFlag(scaleImpFlag);
                measurementRequest.setScaleMac(macAddress);
                measurementRequest.setScaleMode(scaleMode);
                measurementRequest.setGuest(guest);
                // Sent multiplied by 1000; for example, 60.25 becomes 60250.
                measurementRequest.setWeight(lockedWeight * 1000);
                WeightHelper.measurement(measurementRequest, stateListener);
            }

            @Override
            public void onIdle(String macAddress, BleScannerJB.ScaleMode scaleMode) {
                Trace.d("startWeight onIdle mac="+macAddress);
                if (tartgetDeviceMac == null) {
                    // tartgetDeviceMac is null here, so onScaleDown returns at once and only the
                    // direct onIdle call below reaches the listener.
                    onScaleDown(macAddress, scaleMode);
                    stateListener.onIdle(scaleMode);
                }
            }
        });
    }

    @Override
    public void quitWeight() {
        // Resetting the last weights lets the next session report the same values again.
        lastScallingWeight = 0.0f;
        lastScaleLockWeight = 0.0f;

        BleScannerJB.get(sContext).terminate();
    }

    @Override
    public void startConfigWifi(Activity activity, String macAddress, String ssid, String password, final BLEConnectionConfigListener configWifiStateListener) {
        ConnectRequestInfo requestInfo = new ConnectRequestInfo(macAddress,
                BaseAppResponseV2.ResponseCommandType.request_config_wifi);
        // The SSID and password travel inside the request that the command manager sends over BLE.
        requestInfo.setWifiParameter(ssid, password);

        BleCommandManager bleCommandManager = new BleCommandManager(activity);
        bleCommandManager.startCommandWithIntentService(requestInfo,
                new BleCommandManager.ScrennCfgListener() {
                    @Override
                    public void onBleCommandResult(int code, BaseAppResponseV2.ResponseCommandType commandType, String message) {
                        // 1：成功，2：失败，3：进行中
                        switch (code) {
                            case 1:
                                configWifiStateListener.onSucceed(commandType);
                                break;
                            case 2:
                                configWifiStateListener.onFailure(code, commandType, message);
                                break;
                            case 3:
                                configWifiStateListener.onProgress(commandType);
                                break;
                            // Codes other than 1, 2 and 3 are dropped, so the listener never hears
                            // of them.
                            default:
                                break;
                        }

                    }
                }, true);
    }

    @Override
    public void startConfigDisplay(final Activity activity, final String scaleMacAddress, DeviceDisplayConfig displayDscDTO, final BLEConnectionConfigListener displayCfgListener) {
        // The token is read once here and used for the server update.
        String clientToken = ClientTokenManager.getClientToken();

        // Copies the display fields into the server DTO, which after a successful update also
        // becomes the source of the BLE payload.
        final DTODeviceConfig deviceConfigurations = new DTODeviceConfig();
        deviceConfigurations.setShowInner(displayDscDTO.getShowInner());
        deviceConfigurations.setShowOutter(displayDscDTO.getShowOutter());
        deviceConfigurations.setCityId(displayDscDTO.getCityId());
        deviceConfigurations.setEnableSleepMode(displayDscDTO.isShowSleepMode());
        deviceConfigurations.setSavePowerStart(displayDscDTO.getSleepStartTime());
        deviceConfigurations.setSavePowerEnd(displayDscDTO.getSleepEndTime());
        deviceConfigurations.setScaleMacAddress(scaleMacAddress);

        // BLE sending starts only after the server update succeeds; a server error reaches
        // onFailure with a null command type.
        RestApi.get().updateConfigurations(clientToken, deviceConfigurations, new RestApi.RequestCallback<Long>() {
            @Override
            public void onSuccess(Object response, Long result) {
                startSendDisplayConfiguration(activity, scaleMacAddress, deviceConfigurations, displayCfgListener);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                displayCfgListener.onFailure(errorCode, null, message);
            }
        });
    }

    private void startSendDisplayConfiguration(Activity activity, String scaleMacAddress, DTODeviceConfig deviceConfigurations, final BLEConnectionConfigListener displayCfgListener) {
        ConnectRequestInfo requestInfo = new ConnectRequestInfo(scaleMacAddress,
                BaseAppResponseV2.ResponseCommandType.request_config_display);
        // copyToDisplayConfig turns the saved server DTO into the display configuration that the
        // BLE request carries.
        requestInfo.setDisplayConfigParameter(deviceConfigurations.copyToDisplayConfig());

        BleCommandManager bleCommandManager = new BleCommandManager(activity);
        bleCommandManager.startCommandWithIntentService(requestInfo,
                new BleCommandManager.ScrennCfgListener() {
                    @Override
                    public void onBleCommandResult(int code, BaseAppResponseV2.ResponseCommandType commandType, String message) {
                        // 1：成功，2：失败，3：进行中
                        switch (code) {
                            case 1:
                                displayCfgListener.onSucceed(commandType);
                                break;
                            case 2:
                                displayCfgListener.onFailure(code, commandType, message);
                                break;
                            case 3:
                                displayCfgListener.onProgress(commandType);
                                break;
                            // As in startConfigWifi, unknown codes are ignored, so no listener
                            // method is called for them.
                            default:
                                break;
                        }

                    }
                }, true);
    }

    @Override
    public void retrieveConfigurations(String scaleMacAddress, RestApi.RequestCallback<DTODeviceConfig> callback) {
        String clientToken = ClientTokenManager.getClientToken();
        // Uses the current client token, so initializeClient must have produced one first.
        RestApi.get().retrieveConfigurations(clientToken, scaleMacAddress, callback);
    }

    @Override
    public void retrieveDeviceByMacAddress(String scaleMacAddress, RestApi.RequestCallback<DTODevice> callback) {
        String clientToken = ClientTokenManager.getClientToken();
        RestApi.get().retrieveDeviceByMacAddress(clientToken, scaleMacAddress, callback);
    }

    @Override
    public void updateScaleBattery(String scaleMacAddress, float battery, RestApi.RequestCallback<BaseObject> callback) {
        String clientToken = ClientTokenManager.getClientToken();
        // The percentage is divided by 100 before upload; for example, 85 becomes 0.85, because
        // float division keeps the fraction.
        RestApi.get().updateScaleBattery(clientToken, scaleMacAddress, battery / 100, callback);
    }


}
