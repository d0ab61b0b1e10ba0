/*
 * Adapts a blood glucose meter driven through the SDK handler SN_MainHandler to the DeviceInfo
 * interface used by the rest of the Bluetooth library. Scanning and connecting each start an SDK
 * search. Scanning keeps devices whose name contains the stored device name in mScanDeviceLists,
 * while connecting waits for a device whose address equals the stored MAC and asks the SDK to
 * connect it. After connectDevice, progress and readings arrive through the data callback
 * registered in the constructor: status 1 is reported to the gatt callback as connected and
 * discovered, status 5 as a failure, and each reading becomes JSON for the stored device callback.
 * SDK state broadcasts are only logged.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.sinocare.Impl.SC_BlueToothCallBack;
import com.sinocare.Impl.SC_BlueToothSearchCallBack;
import com.sinocare.Impl.SC_CurrentDataCallBack;
import com.sinocare.domain.BloodSugarData;
import com.sinocare.domain.BlueToothInfo;
import com.sinocare.handler.SN_MainHandler;
import com.sinocare.protocols.ProtocolVersion;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三诺血糖仪，通过SN_MainHandler进行搜索、连接和接收血糖数据
 */
public class SannuoBGSdkInfo extends DeviceInfo{
    /**
     * Bound to the main looper, so the end-of-scan task in scanBluetooth runs on the UI thread.
     */
    private Handler mainHandler ;
    private IScanCallback mIScanCallback;
    /**
     * Default scan filter; scanBluetooth keeps any device whose advertised name contains this
     * text, and setDeviceName or setDevice replace it.
     */
    private String deviceName = "WEIXIN";
    /**
     * connectDevice only connects to a found device whose address equals this value, so it must be
     * set through setDevice or setDeviceMac first.
     */
    private String deviceMac ="";
    /**
     * Set by connectDevice; both the connect feedback and the SDK status changes report through
     * it.
     */
    private MMBleGattCallback callback;
    private boolean connectState;
    private SN_MainHandler snMainHandler = null;
    private int scanStatus = 0;

    public SannuoBGSdkInfo(Context context, MMBluetooth mBluetooth) {
        super(context, mBluetooth);
        mainHandler = new Handler(Looper.getMainLooper());
        // Passing the defaults through the overridden setters keeps the base class and these
        // fields in step.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        // The receiver is registered on every construction and unregistered in
        // delectConnectLinstance, when BleManager drops the instance.
        context.registerReceiver(mBtReceiver, makeIntentFilter());
        // The SDK handler comes from getBlueToothInstance, and the data callback is registered on
        // it once per construction and cleared with the receiver.
        snMainHandler = SN_MainHandler.getBlueToothInstance(context);
        snMainHandler.registerReceiveBloodSugarData(sC_CurrentDataCallBack);
    }

    public SannuoBGSdkInfo(Context context) {
        this(context, null);
    }

    /**
     * 操作顺序：
     * 1、scanBluetooth扫描设备
     * 2、connectDevice连接设备
     * 3、通过sC_CurrentDataCallBack获取测量的数据
     */

    @Override
    public void scanBluetooth(IScanCallback ble, long scantime) {
        // Stored so the delayed end-of-scan task can report the final list to the same listener.
        this.mIScanCallback = ble;
        // Clearing drops results from an earlier scan, so each scan reports only what it found.
        this.mScanDeviceLists.clear();
        /**先通过搜索蓝牙SN_MainHandler.searchBlueToothDevice()找到并记住蓝牙连接对象***/
        snMainHandler.searchBlueToothDevice(new SC_BlueToothSearchCallBack<BlueToothInfo>() {
            @Override
            public void onBlueToothSeaching(BlueToothInfo bluetoothinfo) {
                // A device that advertises no name gives null here and is skipped.
                String action = bluetoothinfo.getDevice().getName();
                String mac = bluetoothinfo.getDevice().getAddress();
                if(action != null) {
                    if (action.contains(deviceName)) {
                        HashMap<String, Object> mMap = new HashMap<>();
                        // No BluetoothDevice is kept in the entry; connectDevice searches again
                        // and matches by MAC instead.
                        mMap.put("device", null);
                        mMap.put("name", action);
                        mMap.put("mac", mac);
                        // Keys have the form name + ":" + mac, so repeated advertisements of one
                        // device add no duplicate, but the listener still gets the whole map on
                        // every hit.
                        if (!mScanDeviceLists.containsKey(action+":"+mac)){
                            mScanDeviceLists.put(action+":"+mac,mMap);
                        }
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }
        });
        // After scantime milliseconds the search is cancelled if still running and the map is
        // reported once more, even when empty, so a listener hears from the scan even if nothing
        // matched.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(snMainHandler.isSearching()){
                    snMainHandler.cancelSearch();
                }
                if(mIScanCallback != null){
                    mIScanCallback.onScanResult(mScanDeviceLists);
                }
            }
        },scantime);
    }

    /**
     * No-op; a search started by scanBluetooth is cancelled only by its delayed task.
     */
    @Override
    public void stopScanBluetooth() {

    }

    /**
     * These actions must match the SDK's broadcast actions exactly, and onReceive compares against
     * the same literals.
     */
    private IntentFilter makeIntentFilter(){
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED");
        mfilter.addAction("SN_mainhandler.ACTION_SN_ERROR_STATE");
        mfilter.addAction("SN_mainhandler.ACTION_SN_MC_STATE");
        return mfilter;
    }

    /*
    监听SDK的连接状态、错误和测量状态广播
     */
    private final BroadcastReceiver mBtReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The connection state is read from the handler's predicates rather than from the
            // intent; the unsupported case is checked first, and the idle and disconnecting
            // branches do nothing.
            if ("SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED".equals(action)) {
                if (snMainHandler.isUnSupport()) {
                    BleLog.i(TAG,"手机设备不支持低功耗蓝牙，无法连接血糖仪");
                } else if (snMainHandler.isConnected()) {
                    // 设备连接成功
                    BleLog.i(TAG,"snMainHandler.isConnected()");
                } else if (snMainHandler.isIdleState()) {
                } else if (snMainHandler.isDisconnecting()) {
                }
            } else if ("SN_mainhandler.ACTION_SN_ERROR_STATE".equals(action)) {
                // The error code is only logged; a code with no branch below is ignored.
                int errorID = intent.getExtras().getInt("EXTRA_ERROR_STATUS");
                /**下面列出蓝牙错误信息**/
                if (errorID == 2) {
                    BleLog.i(TAG,"错误码：E-2");
                } else if (errorID == 16) {
                    BleLog.i(TAG,"错误：认证失败！");
                } else if (errorID == 3) {
                    BleLog.i(TAG,"错误码：E-3！");
                } else if (errorID == 6) {
                    BleLog.i(TAG,"错误码：E-6！");
                } else if (errorID == 17) {
                    BleLog.i(TAG,"错误码：HI");
                } else if (errorID == 18) {
                    BleLog.i(TAG,"错误码：LO");
                } else if (errorID == 1) {
                    BleLog.i(TAG,"错误码：E-1！");
                } else if (errorID == 255) {
                    BleLog.i(TAG,"未知错误！");
                } else if (errorID == 6) {
                    BleLog.i(TAG,"E-6");
                }
            } else if ("SN_mainhandler.ACTION_SN_MC_STATE".equals(action)) {
                intent.getExtras().getInt("EXTRA_MC_STATUS");
            }
        }
    };

    /**
     * Disconnects through the SDK rather than a GATT object; the receiver and data callback stay
     * registered until delectConnectLinstance.
     */
    @Override
    public void closeBluetoothGatt() {
        connectState = false;
        snMainHandler.disconnectDevice();
    }

    @Override
    public void delectConnectLinstance() {
        super.delectConnectLinstance();
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, so this must run once for each construction.
        mContext.unregisterReceiver(mBtReceiver);
        // Clearing the data callback stops readings from reaching this instance after it is
        // dropped.
        snMainHandler.registerReceiveBloodSugarData(null);
    }

    /**
     * Starts a fresh SDK search instead of reusing scan results; the connection starts only when a
     * reported device's address equals deviceMac.
     */
    @Override
    public void connectDevice(MMBleGattCallback mygatt, IScanCallback ble, Activity activity, View view) {
        scanStatus = 2;
        BleLog.e(TAG,"connectDevice == ");
        this.callback = mygatt;
        this.mIScanCallback = ble;
        /**先通过搜索蓝牙血糖设备SN_MainHandler.searchBlueToothDevice()找到并记住蓝牙设备**/
        snMainHandler.searchBlueToothDevice(new SC_BlueToothSearchCallBack<BlueToothInfo>() {
            @Override
            public void onBlueToothSeaching(BlueToothInfo bluetoothinfo) {
                BluetoothDevice mbd = bluetoothinfo.getDevice();
                String action = mbd.getAddress();
                BleLog.i(TAG,"action ===="+ (action != null && action.equals(deviceMac)));
                // String.equals is case-sensitive, so deviceMac must use the same letter case as
                // the address the device reports.
                if(action != null && action.equals(deviceMac) ){
                    snMainHandler.connectBlueTooth(mbd,new SC_BlueToothCallBack() {
                        @Override
                        public void onConnectFeedBack(int i) {
                            // Only feedback code 16 is logged as success, and every other value is
                            // logged as failure and reported to the gatt callback. Neither outcome
                            // changes connectState.
                            if(i == 16){
                                BleLog.e(TAG,"onConnectFeedBack-----------success");
                            }else {
                                BleLog.e(TAG,"onConnectFeedBack-----------fail" );
                                // Null is passed because this SDK path has no BluetoothGatt to
                                // hand over.
                                callback.onConnectFailure(null);
                            }
                        }
                    },ProtocolVersion.WL_WEIXIN_AIR);
                }
            }
        });
    }

    /**
     * Readings do not arrive as characteristic strings here; they come through
     * sC_CurrentDataCallBack, so there is nothing to parse.
     */
    @Override
    public String parse(int UUID_TYPE, String value) {
        return null;
    }
    @Override
    public void setDevice(String deviceName, String dec) {
        // The base class is updated first, then the setters update the fields the scan and connect
        // filters read.
        super.setDevice(deviceName, dec);
        BleLog.e(TAG,"deviceName   " + deviceName);
        BleLog.e(TAG,"deviceMac  " + dec);
        setDeviceName(deviceName);
        setDeviceMac(dec);
    }
    @Override
    public void setDeviceName(String mDeviceName) {
        super.setDeviceName(mDeviceName);
        this.deviceName = mDeviceName;
    }

    @Override
    public void setDeviceMac(String mDeviceMac) {
        super.setDeviceMac(mDeviceMac);
        this.deviceMac = mDeviceMac;
    }

    /**
     * This and the six GATT-style methods below only record the callback, the last call winning;
     * onReceiveSucess sends readings to it.
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback cadllback) {
        this.mIDeviceCallback = cadllback;
    }
    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback cadllback) {
        this.mIDeviceCallback = cadllback;
    }
    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback cadllback) {
        this.mIDeviceCallback = cadllback;
    }
    @Override
    public void readDataFromCharacteristic(IDeviceCallback cadllback) {
        this.mIDeviceCallback = cadllback;
    }
    @Override
    public void writeDataToCharacteristic(IDeviceCallback cadllback,byte[] tt) {
        this.mIDeviceCallback = cadllback;
    }
    @Override
    public void writeDataToDescriptor(IDeviceCallback cadllback,byte[] tt) {
        this.mIDeviceCallback = cadllback;
    }
    @Override
    public void readDataFromDescriptor(IDeviceCallback cadllback) {
        this.mIDeviceCallback = cadllback;
    }

    /**
     * 血糖测量完成后，会回调的对象，测量结果存在BloodSugarData中
     */
    SC_CurrentDataCallBack sC_CurrentDataCallBack = new SC_CurrentDataCallBack<BloodSugarData>() {
        // Turns each finished reading into {"deviceType":4,"glucoseValue":result}; the float is
        // widened to double by JSONObject.put, so the JSON may show more digits than the log.
        @Override
        public void onReceiveSucess(BloodSugarData bloodSugar) {
            float result = bloodSugar.getBloodSugarValue();
            Date bgdate = bloodSugar.getCreatTime();
            float temperature = bloodSugar.getTemperature();
            BleLog.i(TAG,"测试结果：" + result + "mmol/l,时间：" + bgdate.toLocaleString() + "当前温度：" + temperature + "°");
            JSONObject mJsonObject = new JSONObject();
            try {
                // Type 4 tells consumers this is a glucose reading; the blood pressure class uses
                // 3 for its results.
                mJsonObject.put("deviceType", 4);
                mJsonObject.put("glucoseValue",result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no device callback recorded yet, the reading is only logged and then dropped.
            if(mIDeviceCallback != null ){
                mIDeviceCallback.onParseCallback(0,mJsonObject.toString(),true);
            }

            BleLog.i(TAG,"测试结果：" + result + "mmol/l,时间：" + bgdate.toLocaleString() + "当前温度：" + temperature + "°");
        }

        // Synced history records are only logged and are not forwarded.
        @Override
        public void onReceiveSyncData(BloodSugarData bloodSugar) {
            float result = bloodSugar.getBloodSugarValue();
            Date bgdate = bloodSugar.getCreatTime();
            BleLog.i(TAG,"同步历史测试结果：" + result + "mmol/l,时间：" + bgdate.toLocaleString());
        }

        @Override
        public void onStatusChange(int state) {
            if (state == 1) {
                BleLog.i(TAG,"请插入试条测试！");
                // 等待插入试条时视为已连接并已发现服务
                callback.onConnectSuccess(null, 2);

                // Connect success is reported before services discovered so the consumer sees the
                // usual GATT order before a reading arrives.
                callback.onServicesDiscovered(null, 3);

            }else if (state == 2) {
                BleLog.i(TAG,"正在测试，请稍后！");
            }else if (state == 4) {
                BleLog.i(TAG,"正在关机！");
            } else if (state == 5) {
                BleLog.i(TAG,"已关机！");
                // Shut-down is reported as a connection failure; states 2 and 4 are only logged,
                // and other values are ignored.
                callback.onConnectFailure(null);
            }
        }
    };
}
