/*
 * Handles a Rest-on bedside sleep monitor through the SDK's RestOnHelper instead of GATT reads and
 * writes, then reports the latest night's sleep analysis. connectDevice scans for up to ten
 * seconds. When the scan sees the configured MAC, it stops scanning and logs in, and a successful
 * login fires the connection callbacks and downloads history. The newest record is flattened into
 * JSON and sent through whichever IDeviceCallback was last stored. The GATT-style overrides only
 * record that callback and parse returns null, so results never come through the parse path.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.bluetooth.scan.PeriodScanCallback;

import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.reston.RestOnHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pelrerex*Rest-on 床头睡眠监测仪，通过 RestOnHelper 登录设备、下载历史记录并取最近一晚的分析结果
 */
public class PelrerexRestOnSdkInfo extends DeviceInfo {
    private final String TAG = PelrerexRestOnSdkInfo.class.getSimpleName();
    private String deviceName = "Z4";//设备名称
    private String deviceMac = "";//设备地址
    private MMBleGattCallback callback;// 连接回调
    private IScanCallback mIScanCallback;// 扫描结果回调结果
    private RestOnHelper restOnHelper;//助手类--用于连接蓝牙设备
    /**
     * Shared between connectDevice and the scan callbacks. True means a scan is looking for
     * deviceMac in order to log in. False means either a plain listing scan or that the target was
     * already found.
     */
    private boolean isConnect = false;//true为连接,false为扫描

    public PelrerexRestOnSdkInfo(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        restOnHelper = RestOnHelper.getInstance(context);
    }

    /**
     * 关闭GATT连接
     */
    @Override
    public void closeBluetoothGatt() {
        // The helper holds its own connection, so it is disconnected alongside the base GATT
        // close.
        super.closeBluetoothGatt();
        if (restOnHelper != null)
            restOnHelper.disconnect();
    }

    /**
     * 设置设备地址
     */
    @Override
    public void setDeviceMac(String macAddress) {
        super.setDeviceMac(macAddress);
        // Kept locally because onLeScan compares scanned addresses against this field.
        this.deviceMac = macAddress;
    }

    /**
     * 连接设备：扫描 10 秒，见到要连接的地址时登录
     */
    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback, Activity mActivity, View contentView) {
        isConnect = true;
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;
        // Both outcomes are reported later from the scan: a timeout without a match calls
        // onConnectFailure, and a match leads to loginDevice.
        scanBluetooth(mIScanCallback, 10 * 1000);
    }

    /**
     * 扫描设备，只列出名称为 Z1~Z9 特征码（如 Z4-0123456789）的监测仪
     */
    @Override
    public void scanBluetooth(final IScanCallback mIScanCallback, long scanPeriod) {
        this.mIScanCallback = mIScanCallback;
        mBluetooth = getBluetooth();
        // Previous results are cleared on every scan. The early return when the helper is already
        // connected leaves both callbacks uncalled.
        mScanDeviceLists.clear();
        if (restOnHelper.isConnected()) {
            return;
        }
        if (mBluetooth != null) {
            mBluetooth.startLeScan(new PeriodScanCallback(scanPeriod) {
                @Override
                public void onScanTimeout() {
                    BleLog.i(TAG, deviceMac + " ：扫描时间结束... " + String.valueOf(mIScanCallback));
                    // If isConnect is still true, no matching address was seen within the period.
                    // After a match it was already cleared, so this branch falls through to
                    // listing the results.
                    if (isConnect) {
                        // 扫描结束仍未见到要连接的设备
                        isConnect = false;
                        if (callback != null) {
                            callback.onConnectFailure(null);
                        }
                    } else if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    String mac = device.getAddress();
                    String name = device.getName();
                    // Only names the SDK accepts as Rest-on devices are listed. Entries are keyed
                    // by "name:mac", so a device seen repeatedly is stored once.
                    if (DeviceManager.checkRestOn(name)) {
                        HashMap<String, Object> deviceMap = new HashMap<String, Object>();
                        deviceMap.put("device", device);
                        deviceMap.put("name", name);
                        deviceMap.put("mac", mac);
                        mScanDeviceLists.put(name + ":" + mac, deviceMap);
                    }
                    // isConnect is cleared before logging in so that later advertisements from the
                    // same device cannot start a second login.
                    if (isConnect && !TextUtils.isEmpty(deviceMac) && deviceMac.equals(mac)) {
                        BleLog.i("开始连接设备:" + name + "..." + deviceMac);
                        isConnect = false;
                        mBluetooth.stopScan(null);
                        loginDevice(name, mac);
                    }
                }
            });
        } else if (callback != null) {
            callback.onConnectFailure(null);
        }
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // As in each override below, only the callback is recorded for later delivery.
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] hex) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] value) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public String parse(int cmd, String datas) {
        // Results arrive through getSleepData, not through parse.
        return null;
    }

    /**
     * 设备类型码"类型-材质"：Z4 为 0x16 材质 4，Z2 为 0x09，其余按 Z3（0x04）
     */
    private String getDeviceCode(String name) {
        // For example, "Z4-0123456789" yields "22-4", while a null or unrecognised name falls back
        // to "4-0".
        if (name != null && name.startsWith("Z4")) {
            return "22-4";
        } else if (name != null && name.startsWith("Z2")) {
            return "9-0";
        }
        return "4-0";
    }

    private void loginDevice(String name, String address) {
        int timeout = 10 * 1000; //连接超时时间    10s
        // Login is only reached from a connectDevice scan, which has stored callback. On success
        // it reports connection and service readiness to that callback, then starts the history
        // download.
        restOnHelper.login(name, address, getDeviceCode(name), 1, timeout, new IResultCallback() {
            @Override
            public void onResultCallback(CallbackData cd) {
                BleLog.e(TAG, "cd.isSuccess===" + cd.isSuccess());
                if (cd.isSuccess()) {
                    callback.onConnectSuccess(null, 2);
                    callback.onServicesDiscovered(null, 3);//表示设备服务已经获得 可使用
                    getSleepData();
                } else {
                    callback.onConnectFailure(null);
                }
            }
        });
    }

    /**
     * 下载历史记录，取开始时间最晚的一晚上报（deviceType 11，时长为秒）
     */
    private void getSleepData() {
        restOnHelper.historyDownload(0, 0, 3000, new IResultCallback<List<HistoryData>>() {
            @Override
            public void onResultCallback(CallbackData<List<HistoryData>> cd) {
                BleLog.i(TAG, " onDataCallback" + cd.isSuccess());
                List<HistoryData> list = cd.getResult();
                // A failed download or an empty list ends silently, with nothing delivered.
                if (!cd.isSuccess() || list == null || list.size() == 0) {
                    return;
                }
                HistoryData historyData = list.get(0);
                // Keeps the record with the greatest start time; ties keep the earlier list entry
                // because the comparison is strict.
                for (HistoryData item : list) {
                    if (item.getSummary().getStartTime() > historyData.getSummary().getStartTime()) {
                        historyData = item;
                    }
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", 11);
                    Analysis analysis = historyData.getAnalysis();
                    // Without an analysis, the JSON carries only deviceType.
                    if (analysis != null) {
                        // Durations are multiplied by 60 to give the seconds noted on each line,
                        // so 420 becomes 25200.
                        jsonObject.put("deepSleep", analysis.getDeepSleepAllTime() * 60);//深睡眠时长（秒）
                        jsonObject.put("deep_percent", analysis.getDeepSleepPerc());//深睡比例（百分比）
                        jsonObject.put("lightSleep", analysis.getLightSleepAllTime() * 60);//浅睡眠时长（秒）
                        jsonObject.put("light_percent", analysis.getLightSleepPerc());//浅睡比例（百分比）
                        jsonObject.put("effectDuration", analysis.getDuration() * 60);//有效睡眠时长（秒）
                        // The total adds awake time to effective sleep: 420 + 30 gives 27000
                        // seconds.
                        jsonObject.put("duration", (analysis.getDuration() + analysis.getWakeAllTime()) * 60);//总时长（秒）
                        // Timestamps in seconds become milliseconds; multiplying by 1000L does the
                        // arithmetic in long.
                        jsonObject.put("start_at", analysis.getFallsleepTimeStamp() * 1000L);//开始时间（毫秒）
                        jsonObject.put("end_at", analysis.getWakeupTimeStamp() * 1000L);//结束时间（毫秒）
                        jsonObject.put("awake_percent", analysis.getWakeSleepPerc());//醒来比例（百分比）
                        jsonObject.put("awake_duration", analysis.getWakeAllTime() * 60);//醒来时长（秒）
                        jsonObject.put("moderate_duration", analysis.getInSleepAllTime() * 60);//中度睡眠时长（秒）
                        jsonObject.put("moderate_percent", analysis.getInSleepPerc());//中度睡眠比例（百分比）
                        jsonObject.put("avg_heart_rate", analysis.getAverageHeartBeatRate());//平均心率
                        jsonObject.put("avg_breath", analysis.getAverageBreathRate());//平均呼吸
                        jsonObject.put("apnea_times", analysis.getBreathPauseTimes());//呼吸暂停次数
                        jsonObject.put("apnea_duration", analysis.getBreathPauseAllTime());//呼吸暂停时间（秒）
                        jsonObject.put("movement_times", analysis.getBodyMovementTimes());//体动次数
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BleLog.e(TAG, jsonObject.toString());
                // The callback is whichever one the last GATT-style override stored. If none of
                // them was called, the result is only logged.
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                }
            }
        });
    }
}
