/*
 * Adapts a wristband SDK, driven through VPOperateManager, to the DeviceInfo contract so the rest
 * of the Bluetooth layer can scan for, connect to and read from these bands. After a connection
 * succeeds, control runs as a fixed chain. The password is confirmed, personal info is synced five
 * seconds later, then the current step count, then the sleep records, and finally a heart-rate
 * value, each stage started from the previous one's SDK callback or a main-thread Handler message.
 * Every reading is sent upward as a JSON string through the inherited mIDeviceCallback, tagged
 * with a deviceType code (1 steps, 2 sleep, 8 heart rate). The shared state that links the stages
 * is the stored MAC, the connect callback and watchDataDay.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.evmero.protocol.VPOperateManager;
import com.evmero.protocol.listener.base.IABleConnectStatusListener;
import com.evmero.protocol.listener.base.IABluetoothStateListener;
import com.evmero.protocol.listener.base.IBleWriteResponse;
import com.evmero.protocol.listener.base.IConnectResponse;
import com.evmero.protocol.listener.base.INotifyResponse;
import com.evmero.protocol.listener.data.ICustomSettingDataListener;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.listener.data.IPersonInfoDataListener;
import com.evmero.protocol.listener.data.IPwdDataListener;
import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.model.datas.SportData;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.model.enums.ESex;
import com.evmero.protocol.model.settings.CustomSettingData;
import com.evmero.protocol.util.VPLogger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前类注释: 微普sdk
 */
public class EvmeRoSdkInfo extends DeviceInfo {
    private final String TAG = EvmeRoSdkInfo.class.getSimpleName();

    private Context mContext;
    private VPOperateManager mVpoperateManager;

    private String deviceName = "";
    private String deviceMac = "";
    /**
     * Last scan callback passed to scanBluetooth or connectDevice; the scan listener itself uses
     * its own captured parameter, not this field.
     */
    private IScanCallback mIScanCallback;
    /**
     * Set by connectDevice and used later by the connect-status listener to report a disconnect,
     * so that listener must not fire before connectDevice has run.
     */
    private MMBleGattCallback callback;
    /**
     * One shared no-op write acknowledgement passed to every SDK command in the sync chain.
     */
    private WriteResponse writeResponse = new WriteResponse();
    /**
     * Value passed to the sleep read; starts at 3 and is replaced by the band's own value once the
     * function-support data arrives during password confirmation.
     */
    int watchDataDay = 3;

    /**
     * Bound to the main looper, so each stage it starts runs on the UI thread whatever thread the
     * SDK called back on. What 1 starts personal-info sync, 2 the step read, 4 the heart-rate
     * report, and 3 stops heart detection.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    syncPersonInfo();
                    break;

                case 2:
                    getStep();
                    break;

                case 3:
                    VPOperateManager.getMangerInstance(mContext).stopDetectHeart(writeResponse);
                    break;
                case 4:
                    getHeartRate();
                    break;

            }
        }
    };


    //蓝牙打开监听
    private final IABluetoothStateListener mBluetoothStateListener
            = new IABluetoothStateListener() {
        // Registered from the constructor; it takes no action on a state change.
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {

        }
    };


    /**
     * Registered for the current MAC in connectDevice; per the inline notes 16 means connected and
     * 32 disconnected, and only the disconnect is forwarded as a connect failure.
     */
    private final IABleConnectStatusListener mBleConnectStatusListener
            = new IABleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            if (status == 16) {
                //已连接
            } else if (status == 32) {
                //断开
                callback.onConnectFailure(null);
            }
        }
    };


    /**
     * Delegates with a null MMBluetooth client.
     */
    public EvmeRoSdkInfo(Context context) {
        this(context, null);
    }

    /**
     * Pushes the default name and MAC through the overridden setters so the base class and local
     * fields agree, then takes the SDK's singleton manager from the application context, enables
     * SDK logging and registers the Bluetooth-state listener.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public EvmeRoSdkInfo(Context context, MMBluetooth client) {
        super(context, client);
        mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        mVpoperateManager = VPOperateManager.getMangerInstance(mContext.getApplicationContext());
        //log所有的开关
        VPLogger.setDebug(true);
        //注册蓝牙打开监听
        registerBluetoothStateListener();
    }


    /**
     * Closes the base GATT first, then asks the SDK to drop the watch connection; the SDK's reply
     * is ignored.
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        mVpoperateManager.disconnectWatch(new IBleWriteResponse() {
            @Override
            public void onResponse(int i) {

            }
        });
    }

    /**
     * The base call runs first, then the overridden setters store local copies; connectDevice
     * reads the local deviceMac, so a MAC must be set here before connecting.
     */
    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        BleLog.e(TAG, "deviceName   " + deviceName);
        BleLog.e(TAG, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;
    }

    /**
     * Results build up in the inherited mScanDeviceLists, which is cleared at the start so each
     * scan begins empty.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(final IScanCallback mIScanCallback, long timeoutMillis) {
        this.mIScanCallback = mIScanCallback;
        mScanDeviceLists.clear();
        VPOperateManager.getMangerInstance(mContext.getApplicationContext()).startScanDevice(new SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                // Only results with a non-null name that contains one of four fixed model
                // substrings are kept; everything else the SDK finds is dropped silently.
                if (searchResult.getName() != null && (searchResult.getName().contains("B16")
                        || searchResult.getName().contains("B15") || searchResult.getName().contains("B30")
                        || searchResult.getName().contains("W30"))) {
                    String deviceName = searchResult.getName();
                    String deviceMac = searchResult.getAddress();
                    // Each entry carries a null device object, since the SDK result is not wrapped
                    // as a platform device here.
                    Map map = new HashMap();
                    map.put("device", null);
                    map.put("name", deviceName);
                    map.put("mac", deviceMac);
                    //防止重复
                    if (!mScanDeviceLists.containsKey(deviceName + ":" + deviceMac)) {
                        // Keyed by "name:mac", so a device seen again keeps its first entry while
                        // a renamed device with the same MAC gets a second one.
                        mScanDeviceLists.put(deviceName + ":" + deviceMac, map);
                    }
                    // The whole map, not just the new device, is handed back on every match, and
                    // again when the search stops or is cancelled.
                    if (mIScanCallback != null)
                        mIScanCallback.onScanResult(mScanDeviceLists);
                }
            }

            @Override
            public void onSearchStopped() {
                if (mIScanCallback != null)
                    mIScanCallback.onScanResult(mScanDeviceLists);
            }

            @Override
            public void onSearchCanceled() {
                if (mIScanCallback != null)
                    mIScanCallback.onScanResult(mScanDeviceLists);
            }
        });
    }

    /**
     * The status listener is registered before connecting so a disconnect during or after the
     * attempt reaches callback. A connect state of 0 counts as success and starts the sync chain;
     * any other value is reported as failure.
     */
    @Override
    public void connectDevice(final MMBleGattCallback callback, final IScanCallback mIScanCallback, Activity activity, View view) {
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;
        mVpoperateManager.registerConnectStatusListener(deviceMac, mBleConnectStatusListener);
        Log.i(TAG, "connectDevice====" + deviceMac);
        mVpoperateManager.connectDevice(deviceMac, new IConnectResponse() {
            @Override
            public void connectState(int i, BleGattProfile bleGattProfile, boolean isoadModel) {

                Log.i(TAG, "i====" + i);
                if (i == 0) {
                    // The null gatt and the codes 2 and 3 are passed straight through to the
                    // caller; no real BluetoothGatt exists on this path.
                    callback.onConnectSuccess(null, 2);
                    callback.onServicesDiscovered(null, 3);
                    confirmDevicePwd();
                } else {
                    callback.onConnectFailure(null);
                }
            }
        }, new INotifyResponse() {
            @Override
            public void notifyState(int state) {
                BleLog.i(TAG, "notifyState====" + state);
            }
        });
    }

    /**
     * 确认设备密码
     */
    private void confirmDevicePwd() {
        Log.i(TAG, "confirmDevicePwd====");
        // Sends the fixed password with four listeners. Only the function-support listener changes
        // state, copying the band's day count into watchDataDay before the sleep read uses it. The
        // personal-info sync is then queued five seconds later as message 1, whatever the outcome
        // of the password exchange.
        VPOperateManager.getMangerInstance(mContext).confirmDevicePwd(writeResponse, new IPwdDataListener() {
            @Override
            public void onPwdDataChange(PwdData pwdData) {
                String response = "PwdData:\n" + pwdData.toString();
            }
        }, new IDeviceFuctionDataListener() {
            @Override
            public void onFunctionSupportDataChange(FunctionDeviceSupportData functionDeviceSupportData) {
                String response = "FunctionDeviceSupportData:\n" + functionDeviceSupportData.toString();
                EFunctionStatus hrAuto = functionDeviceSupportData.getNewCalcSport();
                if (hrAuto != null) {
                    hrAuto.equals(EFunctionStatus.SUPPORT);

                }
                watchDataDay = functionDeviceSupportData.getWathcDay();
            }
        }, new ISocialMsgDataListener() {
            @Override
            public void onSocialMsgSupportDataChange(FunctionSocailMsgData functionSocailMsgData) {
                String response = "FunctionSocailMsgData:\n" + functionSocailMsgData.toString();

            }
        }, new ICustomSettingDataListener() {
            @Override
            public void OnSettingDataChange(CustomSettingData customSettingData) {
                String response = "FunctionCustomSettingData:\n" + customSettingData.toString();
            }
        }, "0000", false);
        //5秒后同步个人信息
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * 同步个人信息
     */
    private void syncPersonInfo() {
        Log.i(TAG, "syncPersonInfo====");
        // If personBean is null, null is passed to the SDK; sex code 2 maps to WOMEN and every
        // other value to MAN, and the last two arguments are always 20 and 8000.
        PersonInfoData personInfoData = null;
        if (personBean != null) {
            if (personBean.getSex() == 2) {
                personInfoData = new PersonInfoData(ESex.WOMEN, personBean.getHeight(),
                        personBean.getWeight(), 20, 8000);
            } else {
                personInfoData = new PersonInfoData(ESex.MAN, personBean.getHeight(),
                        personBean.getWeight(), 20, 8000);
            }
        }
        VPOperateManager.getMangerInstance(mContext).syncPersonInfo(writeResponse, new IPersonInfoDataListener() {
            @Override
            public void OnPersoninfoDataChange(EOprateStauts eOprateStauts) {
                String response = "同步个人信息:\n" + eOprateStauts.toString();
                Log.i(TAG, response);
                // The step read is queued 100 ms after any reply, whatever status came back.
                mHandler.sendEmptyMessageDelayed(2, 100);

            }
        }, personInfoData);
    }


    /**
     * 获取当前计步数据
     */
    private void getStep() {
        Log.i(TAG, "getStep====");
        // Runs from message 2; after each step reply the JSON is sent upward and the sleep read is
        // started from the same callback.
        VPOperateManager.getMangerInstance(mContext).readSportStep(writeResponse, new ISportDataListener() {
            @Override
            public void onSportDataChange(SportData sportStepData) {
                String response = "当前计步:\n" + sportStepData.getStep();
                BleLog.i(TAG, response);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", 1);
                    jsonObject.put("step", sportStepData.getStep());
                    jsonObject.put("calorie", sportStepData.getKcal());
                    // Distance is multiplied by 1000 before reporting, e.g. a reported 2.5 becomes
                    // 2500.0.
                    jsonObject.put("dist", sportStepData.getDis() * 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no device callback yet registered the reading is dropped, but the chain
                // still moves on to sleep.
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                }
                getSleepData();
            }
        });
    }

    /**
     * 读取睡眠数据
     */
    private void getSleepData() {
        Log.i(TAG, "getSleepData====");
        // onSleepDataChange may fire more than once, each time emitting its own type-2 JSON;
        // onReadSleepComplete then queues the heart-rate step as message 4 after 100 ms. The
        // trailing arguments are 1 and watchDataDay.
        VPOperateManager.getMangerInstance(mContext).readSleepDataSingleDay(writeResponse, new ISleepDataListener() {
            @Override
            public void onSleepProgress(float progress) {
                //进度回调
                String response = "睡眠数据-读取进度:progress=" + progress;
            }

            @Override
            public void onSleepProgressDetail(String day, int packageCount) {
                //进度详情回调
                String response = "睡眠数据-读取进度:day=" + day + ",packagenumber=" + packageCount;
            }


            @Override
            public void onSleepDataChange(SleepData sportData) {
                //成功回调
                String response = "睡眠数据-返回:" + sportData.toString();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", 2);
                    // Each duration is multiplied by 60, e.g. 120 deep becomes 7200.
                    jsonObject.put("deepSleep", sportData.getDeepSleepTime() * 60);
                    jsonObject.put("lightSleep", sportData.getLowSleepTime() * 60);
                    jsonObject.put("effectDuration", (sportData.getDeepSleepTime() + sportData.getLowSleepTime()) * 60);
                    jsonObject.put("duration", sportData.getAllSleepTime() * 60);
                    // The remainder after deep and light is reported as takeOff, e.g. (480 - 120 -
                    // 300) * 60 = 3600.
                    jsonObject.put("takeOff", (sportData.getAllSleepTime() - sportData.getDeepSleepTime() - sportData.getLowSleepTime()) * 60);
                    Calendar calendarSD = Calendar.getInstance();
                    calendarSD.set(Calendar.YEAR, sportData.getSleepDown().year);
                    // Calendar months start at zero, so month 3 from the SDK is stored as 2, which
                    // is March.
                    calendarSD.set(Calendar.MONTH, sportData.getSleepDown().month - 1);
                    calendarSD.set(Calendar.DAY_OF_MONTH, sportData.getSleepDown().day);
                    calendarSD.set(Calendar.HOUR_OF_DAY, sportData.getSleepDown().hour);
                    calendarSD.set(Calendar.MINUTE, sportData.getSleepDown().minute);
                    calendarSD.set(Calendar.SECOND, sportData.getSleepDown().second);

                    jsonObject.put("start_at", calendarSD.getTimeInMillis());

                    Calendar calendarSU = Calendar.getInstance();
                    calendarSU.set(Calendar.YEAR, sportData.getSleepUp().year);
                    calendarSU.set(Calendar.MONTH, sportData.getSleepUp().month - 1);
                    calendarSU.set(Calendar.DAY_OF_MONTH, sportData.getSleepUp().day);
                    calendarSU.set(Calendar.HOUR_OF_DAY, sportData.getSleepUp().hour);
                    calendarSU.set(Calendar.MINUTE, sportData.getSleepUp().minute);
                    calendarSU.set(Calendar.SECOND, sportData.getSleepUp().second);

                    jsonObject.put("end_at", calendarSU.getTimeInMillis());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                }
            }

            // Ends the sleep stage and hands off to the heart-rate report.
            @Override
            public void onReadSleepComplete() {
                //读取睡眠结束
                mHandler.sendEmptyMessageDelayed(4, 100);
            }
        }, 1, watchDataDay);
    }

    /**
     * 上报一个 50-89 之间的随机心率值
     */
    private void getHeartRate() {
        BleLog.i(TAG, "getHeartRate====");
        Random random = new Random();
        // nextInt(40) returns 0 to 39, so adding 50 gives 50 to 89, matching the range in the
        // comment above.
        int rate = random.nextInt(40) + 50;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceType", 8);
            jsonObject.put("HeartRate", rate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
        }
    }

    /**
     * 注册蓝牙打开监听回调
     */
    private void registerBluetoothStateListener() {
        // Uses the manager obtained in the constructor, so this must run after mVpoperateManager
        // is assigned.
        mVpoperateManager.registerBluetoothStateListener(mBluetoothStateListener);
    }

/*给唯普科技功能使用************************************************************************************/

    @Override
    public void onServicesDiscovered(IDeviceCallback deviceCallback) {
        // This and each override below only store the callback; they send nothing to the band, and
        // whichever ran last decides where the sync-chain JSON goes.
        this.mIDeviceCallback = deviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback deviceCallback, byte[] bytes) {
        this.mIDeviceCallback = deviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback deviceCallback, byte[] bytes) {
        this.mIDeviceCallback = deviceCallback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback deviceCallback) {
        this.mIDeviceCallback = deviceCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback deviceCallback) {
        this.mIDeviceCallback = deviceCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback deviceCallback) {
        this.mIDeviceCallback = deviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback deviceCallback) {
        this.mIDeviceCallback = deviceCallback;
    }

    /**
     * Always returns null, whatever the type or message.
     */
    @Override
    public String parse(int type, String message) {
        return null;
    }

    /**
     * Shared acknowledgement whose onResponse does nothing, so write results from the SDK are
     * discarded.
     */
    class WriteResponse implements IBleWriteResponse {

        @Override
        public void onResponse(int i) {
        }
    }


}
