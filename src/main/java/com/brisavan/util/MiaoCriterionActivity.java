/*
 * Hosts a web page in a WebView and lets it drive Bluetooth and Wi-Fi device work through a
 * JavaScript bridge named "webview". Bridge methods start scans, connections, Wi-Fi pairing,
 * sharing, QR scanning and calls. Results from the device listeners are turned into JSON and
 * posted to mHandler. handleMsg then passes them back to the page by loading "javascript:" URLs
 * such as getDeviceDataList or wifiDeviceNo. Shared flags (noticeBleState, isConnectWifiTimeout,
 * isJump) and the Wi-Fi SSID/BSSID fields link bridge calls that must come in order: GetWifiName
 * before ConnectWifiDevice, and a connect before data can flow.
 */
package com.brisavan.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvovio.core.lib.utils.MiaoLog;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.listeners.ScanDeviceNoListener;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SleepProBean;
import cn.jalvovio.lib.model.SlimmingBean;
import cn.jalvovio.lib.model.Spo2Bean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;

import com.brisavan.basewebview.BaseActivity;
import com.brisavan.basewebview.capture.CaptureActivity;
import com.brisavan.basewebview.utils.MiaoSignUtil;
import com.brisavan.basewebview.view.MiaoCommonWebView;
import com.brisavan.util.sign.MiaoUtil;
import com.miaopuls1.util.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen page container whose own logic is the bridge methods below, the WebViewClient set in
 * onCreate, and the message codes handled in handleMsg.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MiaoCriterionActivity extends BaseActivity {

    // Message codes for mHandler. Each code selects which page JavaScript function handleMsg calls
    // with the message's payload.
    public final int GET_BLUETOOTH_DATA = 1004;//获取蓝牙数据
    public final int SCAN_BLE_DEVICE = 1005;//扫描蓝牙设备
    public final int SET_WIFI_NAME = 1006;//设置wifi
    public final int SET_WIFI_DEVICE_NO = 1007;//设置wifi服务器返回的设备号
    public final int GET_WIFI_DEVICE_NO_TIMEOUT = 1008;//获取EC返回的设备号超时
    /**
     * 建立连接设备  同步所有设备数据
     */
    public final int CONNECT_DEVICE = 1013;

    // Set by updateHardware. goBackJump reads it once, asks the page to refreshData(), and clears
    // it.
    private boolean isJump = false;
    // Single repeating sync timer. It is created at most once by syncUserDeviceData and cancelled
    // in onDestroy.
    private Timer timer;

    // Gate for Bluetooth callbacks. scanBLEDevice and connectBleDevice set it to true, and
    // disConnectDevice clears it so late listener events are ignored.
    private boolean noticeBleState = false;//表示是否通知蓝牙状态改变
    // Filled by GetWifiName and read later by ConnectWifiDevice. If GetWifiName has not run first,
    // the Wi-Fi pairing gets null values.
    private String apSSid;//wifi名称
    private String apBSSid;//wifi 的mac 地址
    // True while a Wi-Fi device-number request is pending or has failed. A scan result sets it to
    // false, so a stale timeout message is dropped.
    private boolean isConnectWifiTimeout = false;//表示是否连接wifi超时

    // Runs every queued message and turns it into a "javascript:" call on the page. Each case
    // first checks that miaoCommonWebView is not null.
    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case CONNECT_DEVICE:
                ConnectDeviceUtil.getInstance().connectDevice();
                break;
            case GET_BLUETOOTH_DATA:
                if (miaoCommonWebView != null) {
                    // The payload's toString, a JSONObject for device data, is placed inside
                    // single quotes as the argument of the page's getDeviceDataList.
                    miaoCommonWebView.loadUrl("javascript:getDeviceDataList('" + msg.obj + "')");
                }
                break;
            case SCAN_BLE_DEVICE:
                if (miaoCommonWebView != null) {
                    // Also reached with a null payload from onPageStarted, goBackJump and
                    // closeShare, so jsText receives null in those cases.
                    miaoCommonWebView.loadUrl("javascript:informBluetoothState('" + jsText(msg.obj) + "')");
                }
                break;
            case SET_WIFI_NAME:
                if (miaoCommonWebView != null) {
                    miaoCommonWebView.loadUrl("javascript:getWifiName('" + jsText(msg.obj) + "')");
                }
                break;
            case SET_WIFI_DEVICE_NO:
                if (miaoCommonWebView != null) {
                    miaoCommonWebView.loadUrl("javascript:wifiDeviceNo('" + msg.obj + "')");
                }
                break;
            case GET_WIFI_DEVICE_NO_TIMEOUT:
                // Only a pending or failed request reports a timeout. If onScanResult has already
                // cleared the flag, the message is ignored.
                if (!isConnectWifiTimeout) {//如EC重复返回了超时
                    return;
                }
                int code = -1;
                // Builds {"code":-1,"deviceno":""}, the same shape onScanResult sends, so the page
                // handles failure and success through one function.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("deviceno", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (miaoCommonWebView != null) {
                    miaoCommonWebView.loadUrl("javascript:wifiDeviceNo('" + jsonObject + "')");
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set and miaoCommonWebView found before super.onCreate is called, so the
        // field is already assigned while BaseActivity.onCreate runs.
        setContentView(R.layout.mps_activity_criterion);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        miaoCommonWebView = (MiaoCommonWebView) findViewById(R.id.wvCriterion);

        // Re-initialises the health library from saved credentials when it has no context, for
        // example after the process was recreated.
        if (MiaoApplication.getMiaoContext() == null){
            initApp();
        }

        super.onCreate(savedInstanceState);
        // When from is 1, cookies for the start url are set before loading, and again for every
        // navigated URL below.
        if (from == 1) {
            MiaoUtil.setCookies(this, url);
        }
        miaoCommonWebView.setBtnBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackJump();
            }
        });
        miaoCommonWebView.setBtnClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Exposes this activity's @JavascriptInterface methods to page scripts as window.webview.
        miaoCommonWebView.addJavaScriptInterface(this, "webview");
        miaoCommonWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (from == 1){
                    MiaoUtil.setCookies(MiaoCriterionActivity.this,url);
                }
                Log.e(TAG, "shouldOverrideUrlLoading=====" + url);

                // Any URL containing "tel:" is taken as a phone link. It is saved under
                // "phoneNumber" with a synchronous commit and dialled through call(). Returning
                // true stops the WebView from loading it.
                if (url.contains("tel:")) {
                    // The substring starts at index 4, which assumes "tel:" is at the start. For
                    // example, "tel:12345" gives "12345".
                    String phoneNum = url.substring("tel:".length(), url.length());
                    phoneNumber = phoneNum;
                    sp.edit().putString("phoneNumber", phoneNum).commit();
                    call();
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e(TAG, "SslError=====" + error);
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the page being loaded, then posts SCAN_BLE_DEVICE with no payload so the
                // page's informBluetoothState is called at each page start.
                pageUrl = url;
                Log.e(TAG, "onPageStarted=====" + url);
                Message msg = new Message();
                msg.what = SCAN_BLE_DEVICE;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        miaoCommonWebView.loadUrl(url);
    }

    // Bridge call that scans for Bluetooth devices of the type given by connect_type. It re-inits
    // the library if needed and arms noticeBleState. The found devices are sent to the page's
    // informBluetoothState as JSON.
    @JavascriptInterface
    public void scanBLEDevice(String connect_type) {
        Log.e(TAG, "MiaoApplication.getMiaoContext()：" + MiaoApplication.getMiaoContext());

        if (MiaoApplication.getMiaoContext() == null){
            initApp();
        }

        Log.e(TAG, "scanBLEDevice  connect_type：" + connect_type );
        noticeBleState = true;
        //扫描蓝牙设备
        MiaoApplication.getMiaoHealthManager().scanBLEDevice(MiaoApplication.getDevcieId(connect_type),
                "", 10000L, new MiaoScanBleListener() {
                    @Override
                    public void onScanbleResponse( ArrayList<HashMap<String, String>> bulesInfo) {
                        // 21 is the status used for successful results in this file. The scan
                        // reply has the form {"status":21,"data":[{"name":..,"mac":..}]}.
                        int code = 21;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", code);
                            // With a null list the reply carries only the status, with no "data"
                            // key.
                            if (bulesInfo != null){
                                JSONArray jsonArray = new JSONArray();
                                for (HashMap<String, String> map : bulesInfo){//map:{name,mac}
                                   JSONObject data = new JSONObject();
                                    data.put("name",map.get("name"));
                                    data.put("mac",map.get("mac"));
                                    jsonArray.put(data);
                                }
                                jsonObject.put("data", jsonArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The reply is posted to mHandler instead of touching the WebView from the
                        // listener callback.
                        Message msg = new Message();
                        msg.what = SCAN_BLE_DEVICE;
                        msg.obj = jsonObject;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
    }

    // Bridge call that connects to one Bluetooth device. Every reading it delivers is converted to
    // {"status":21,"type":N,"data":{...}} and sent to getDeviceDataList.
    @JavascriptInterface
    public void connectBleDevice(String connect_type, String device_sn, String device_no) {
        Log.e(TAG, "MiaoApplication.getMiaoContext()：" + MiaoApplication.getMiaoContext());
        if (MiaoApplication.getMiaoContext() == null){
            initApp();
        }
        // Set before connecting so that status and data callbacks from this connection are
        // forwarded. disConnectDevice turns this off again.
        noticeBleState = true;
        Log.e(TAG, "connect_type：" + connect_type + "  device_sn:" + device_sn + "  device_no:" + device_no);
        Log.e(TAG, "getDevcieId：" + MiaoApplication.getDevcieId(connect_type));
        //连接蓝牙设备
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(
                MiaoApplication.getDevcieId(connect_type),
                device_sn, device_no, new HashMap<String, String>(), 0, null, null,
                new MiaoConnectBleListener() {
                    @Override
                    public void onBleStatusChange(int code, String msg) {
                        //蓝牙状态改变   当返回是"连接中断"表示 蓝牙连接中断
                        if (!noticeBleState) {
                            return;
                        }
                        Log.e(TAG, "蓝牙状态改变 code：" + code + " msg:" + msg);
                        // Code 3, or code 5 with the interruption message, is reported as
                        // {"status":-1,"type":-1,"data":"蓝牙连接失败"}. Other status codes are only
                        // logged.
                        if (code == 3 || (code == 5 && "连接中断".equals(msg))) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("status", -1);
                                jsonObject.put("type", -1);
                                jsonObject.put("data", "蓝牙连接失败");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg1 = new Message();
                            msg1.obj = jsonObject;
                            msg1.what = GET_BLUETOOTH_DATA;
                            mHandler.sendMessage(msg1);
                        }
                    }

                    @Override
                    public void onBleDeviceMsg(int code, Object msg) {
                        //当前消息
                        Log.e(TAG, code + " : " + msg);
                    }

                    // Branches on dataType and gives each reading its type number: sport 1, sleep
                    // 2, blood pressure 3, glucose 4, temperature 5, body fat 7, heart rate 8,
                    // blood oxygen 9, sleep pro 11. Data types not listed produce nothing.
                    @Override
                    public <T extends DataBean> void onBleDataResponse(final DataTypeEnum dataType, T dataBean) {
                        Log.i(TAG, "onBleDataResponse===" + dataType + "    bleDataBean===" + dataBean);
                        // Readings that arrive after disConnectDevice are dropped before any cast
                        // or JSON is built.
                        if (!noticeBleState) {
                            return;
                        }
                        if (dataType == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
                            // The cast depends on dataType. A null bean is only logged, and the
                            // page gets no failure message.
                            BloodGlucoseBean bean = (BloodGlucoseBean) dataBean;
                            if (bean != null) {
                                Log.e(TAG, "血糖值： " + bean.getGlucose_value());
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 21);
                                    jsonObject.put("type", 4);
                                    JSONObject data = new JSONObject();
                                    data.put("glucose_value", (double)bean.getGlucose_value());
                                    data.put("measure_time", bean.getMeasure_time());
                                    jsonObject.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                msg.what = GET_BLUETOOTH_DATA;
                                mHandler.sendMessage(msg);
                            } else {
                                Log.e(TAG, "获取血糖数据失败");
                            }
                        } else if (dataType == DataTypeEnum.DATA_TEMPERATURE) {
                            TemperatureBean bean = (TemperatureBean) dataBean;
                            if (bean != null) {
                                Log.e(TAG, "体温: " + bean.getTemperature());
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 21);
                                    jsonObject.put("type", 5);
                                    JSONObject data = new JSONObject();
                                    data.put("temperature", (double)bean.getTemperature());
                                    data.put("measure_time", bean.getMeasure_time());
                                    jsonObject.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                msg.what = GET_BLUETOOTH_DATA;
                                mHandler.sendMessage(msg);
                            } else {
                                Log.e(TAG, "获取蓝牙体温数据失败");
                            }
                        } else if (dataType == DataTypeEnum.DATA_SLIMMING) {
                            //体脂数据
                            SlimmingBean bean = (SlimmingBean) dataBean;
                            // Body-fat readings send nine fields, with the float values cast to
                            // double before being put into the JSON object.
                            if (bean != null){
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 21);
                                    jsonObject.put("type", 7);
                                    JSONObject data = new JSONObject();
                                    data.put("weight", bean.getWeight());
                                    data.put("fat_ratio", (double)bean.getFat_ratio());
                                    data.put("muscle", (double)bean.getMuscle());
                                    data.put("bone_mass", (double)bean.getBone_mass());
                                    data.put("metabolism", (double)bean.getMetabolism());
                                    data.put("moisture", (double)bean.getMoisture());
                                    data.put("fat_scale", bean.getFat_scale());
                                    data.put("bmi", (double)bean.getBmi());
                                    data.put("measure_time", bean.getMeasure_time());
                                    jsonObject.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                msg.what = GET_BLUETOOTH_DATA;
                                mHandler.sendMessage(msg);
                                Log.e(TAG, "体重:" + bean.getWeight() + "kg\n体脂率:" + bean.getFat_ratio() + "%\n肌肉量:"
                                        + bean.getMuscle() + "kg\n骨重:" + bean.getBone_mass() + "kg\n基础代谢:" + bean.getMetabolism() + "kcal\n体水分:"
                                        + bean.getMoisture() + "%\nbmi:" + bean.getBmi());
                            }else{
                                Log.e(TAG, "获取蓝牙瘦身数据失败");
                            }
                        } else if (dataType == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                            //血压数据
                            BloodPressureBean bean = (BloodPressureBean) dataBean;
                            if (bean != null) {
                                Log.e(TAG, "高压:" + bean.getHigh_press() + "\n低压:" + bean.getLow_press() + "\n心率：" + bean.getHeart_rate() );
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 21);
                                    jsonObject.put("type", 3);
                                    JSONObject data = new JSONObject();
                                    data.put("high_press", bean.getHigh_press());
                                    data.put("low_press", bean.getLow_press());
                                    data.put("heart_rate", bean.getHeart_rate());
                                    data.put("measure_time", bean.getMeasure_time());
                                    jsonObject.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                msg.what = GET_BLUETOOTH_DATA;
                                mHandler.sendMessage(msg);
                            } else {
                                Log.e(TAG, "获取蓝血压瘦身数据失败");
                            }
                        } else if (dataType == DataTypeEnum.DATA_SLEEP) {
                            //睡眠数据
                            SleepBean bean = (SleepBean) dataBean;
                            if (bean != null) {
                                Log.e(TAG, "有效睡眠:" + bean.getEffect_duration() + "秒\n总睡眠:" + bean.getDuration() + "秒" + "\n深睡:" + bean.getDeep_time() + "秒\n浅睡:"
                                        + bean.getLight_time() + "秒\n测量时间:" + bean.getDate_time() + "\n开始时间:" + bean.getStart_at() + "\n结束时间:" + bean.getEnd_at());

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 21);
                                    jsonObject.put("type", 2);
                                    JSONObject data = new JSONObject();
                                    data.put("effect_duration", bean.getEffect_duration());
                                    data.put("duration", bean.getDuration());
                                    data.put("deep_time", bean.getDeep_time());
                                    data.put("light_time", bean.getLight_time());
                                    data.put("date_time", bean.getDate_time());
                                    // The bean's start_at and end_at are renamed to start_time and
                                    // end_time in the JSON sent to the page.
                                    data.put("start_time", bean.getStart_at());
                                    data.put("end_time", bean.getEnd_at());
                                    data.put("measure_time", bean.getMeasure_time());
                                    jsonObject.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.e(TAG, "回调睡眠");
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                msg.what = GET_BLUETOOTH_DATA;
                                mHandler.sendMessage(msg);
                            } else {
                                Log.e(TAG, "获取蓝牙睡眠数据失败");
                            }
                        } else if (dataType == DataTypeEnum.DATA_SPORT) {
                            //运动数据
                            SportBean bean = (SportBean) dataBean;
                            if (bean != null){
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 21);
                                    jsonObject.put("type", 1);
                                    JSONObject data = new JSONObject();
                                    data.put("steps", bean.getSteps());
                                    data.put("calories", bean.getCalories());
                                    data.put("distance", bean.getDistance());
                                    data.put("date_time", bean.getDate_time());
                                    data.put("measure_time", bean.getMeasure_time());
                                    jsonObject.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                msg.what = GET_BLUETOOTH_DATA;
                                mHandler.sendMessage(msg);
                            }else{
                                Log.e(TAG, "获取蓝牙运动数据失败");
                            }
                        } else if (dataType == DataTypeEnum.DATA_HEART) {
                            //心率数据
                            HeartBean bean = (HeartBean) dataBean;
                            if (bean != null) {
                                Log.e(TAG, "心率:" + bean.getHeart_rate());
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 21);
                                    jsonObject.put("type", 8);
                                    JSONObject data = new JSONObject();
                                    data.put("heart_rate", bean.getHeart_rate());
                                    data.put("measure_time", bean.getMeasure_time());
                                    jsonObject.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                msg.what = GET_BLUETOOTH_DATA;
                                mHandler.sendMessage(msg);
                            } else {
                                Log.e(TAG, "获取蓝牙瘦心率数据失败");
                            }
                        } else if (dataType == DataTypeEnum.DATA_SPO2) {
                            //血氧数据
                            Spo2Bean bean = (Spo2Bean) dataBean;
                            if (bean != null) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 21);
                                    jsonObject.put("type", 9);
                                    JSONObject data = new JSONObject();
                                    data.put("blood_oxygen", bean.getBlood_oxygen());
                                    data.put("heart_rate", bean.getHeart_rate());
                                    data.put("measure_time", bean.getMeasure_time());
                                    jsonObject.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                msg.what = GET_BLUETOOTH_DATA;
                                mHandler.sendMessage(msg);
                                Log.e(TAG, "血氧:" + bean.getBlood_oxygen() + "\n心率:" + bean.getHeart_rate());
                            } else {
                                Log.e(TAG, "获取蓝牙血氧数据失败");
                            }

                        } else if (dataType == DataTypeEnum.DATA_SLEEP_PRO) {
                            //睡眠数据
                            SleepProBean bean = (SleepProBean) dataBean;
                            // Sleep-pro readings send the type 11 wrapper with an empty data
                            // object. The bean's values appear only in the log.
                            if (bean != null) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 21);
                                    jsonObject.put("type", 11);
                                    JSONObject data = new JSONObject();
                                    jsonObject.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                msg.what = GET_BLUETOOTH_DATA;
                                mHandler.sendMessage(msg);
                                Log.e(TAG, "总睡:" + bean.getDuration() + "\n呼吸次数:" + bean.getBreath_times());
                            } else {
                                Log.e(TAG, "获取蓝牙血氧数据失败");
                            }

                        }
                    }

                    // Connection errors are only logged, and the page is not told.
                    @Override
                    public void onError(int code, String msg) {
                        Log.e(TAG, "获取蓝牙数据失败");
                    }
                });
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void toShare(String json) {
        // Bridge call for sharing. If floatViewListener is set, it receives the share JSON with
        // tag "1".
        MiaoLog.i(TAG, "share json====" + json);
        Message msg = new Message();
        msg.what = GET_BLUETOOTH_DATA;
        mHandler.sendMessage(msg);
        if (floatViewListener != null){
            floatViewListener.floatData("1",json);
        }
    }


    // Both closeShare overloads behave the same, so a page script can call closeShare with or
    // without an argument. Each one re-sends the Bluetooth state to the page.
    @JavascriptInterface
    public void closeShare(String item) {
        Log.i(TAG, "share closeShare====");
        Message msg = new Message();
        msg.what = SCAN_BLE_DEVICE;
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void closeShare() {
        Log.i(TAG, "share closeShare====");
        Message msg = new Message();
        msg.what = SCAN_BLE_DEVICE;
        mHandler.sendMessage(msg);
    }

    // Like toShare, but it forwards a URL to floatViewListener with tag "2".
    @JavascriptInterface
    public void detailShare(String url) {
        Log.i(TAG, "share url====" + url);
        Message msg = new Message();
        msg.what = GET_BLUETOOTH_DATA;
        mHandler.sendMessage(msg);
        if (floatViewListener != null){
            floatViewListener.floatData("2",url);
        }
    }

    /**
     * 同步所有用户设备数据
     */
    @JavascriptInterface
    public void syncAllUserDeviceData() {
        // Refreshes the device list and starts the periodic device sync if it is not already
        // running.
        Log.e(TAG, "syncAllUserDeviceData");
        syncUserDeviceData();
    }

    // Bridge call that stops forwarding Bluetooth events and disconnects every device. goBackJump
    // also calls it directly.
    @JavascriptInterface
    public void disConnectDevice() {
        Log.i(TAG, "disConnectDevice====");
        // Cleared before disConnectAll so callbacks fired during the disconnect are already
        // ignored.
        noticeBleState = false;
        //断开所有的已连接的蓝牙设备
        MiaoApplication.getMiaoHealthManager().disConnectAll();
    }

    /**
     * 扫码功能
     */
    @JavascriptInterface
    public void startScanCode() {
        Log.e(TAG, "startScanCode");
        // Opens the QR capture screen. Request code 1001 tags its result.
        startActivityForResult(new Intent(this, CaptureActivity.class), 1001);
    }

//    给该方法赋予版本
    @JavascriptInterface
    public String getSDKVersion() {
        // Returns the fixed string "1000" to the page.
        Log.e(TAG, "getSDKVersion");
        return 1000 + "";
    }

    //给js获取sign，只给本界面打开的页面（与 url 同源）
    @JavascriptInterface
    public String getSignJson(String str, int signType) {
        Log.e(TAG, "str===" + str + "    signType===" + signType );
        // Any page other than the one isPageOf(url) accepts gets an empty string and no signature.
        if (!isPageOf(url)) {
            return "";
        }

        // The signature is computed from str, the activity's opensecret and the caller's signType.
        String json = MiaoSignUtil.getInstance().getMiaoSign(str, opensecret, signType);
        Log.e(TAG, "str===" + json );
        return json;

    }

    // Unlike the tel: link path in shouldOverrideUrlLoading, this sets phoneNumber for call()
    // without saving it to sp.
    @JavascriptInterface
    public void callPhone(String phoneNum) {
        Log.e(TAG, "phoneNum===" + phoneNum);
        phoneNumber = phoneNum;
        call();
    }

    // Logs the page name and close-button state only. It has no other effect.
    @JavascriptInterface
    public void currentPage(String from) {
        Log.i(TAG, "currentPage===" + from);
        Log.i(TAG, "isCloseBtnEnable===" + isCloseBtnEnable);
    }

    // Alias so pages can start the QR scanner under either name.
    @JavascriptInterface
    public void scanCode() {
        startScanCode();
    }

    /**
     * 更新硬件设备列表
     */
    @JavascriptInterface
    public void updateHardware() {
        // Marks the hardware list as changed so the next back navigation asks the page to
        // refreshData().
        Log.e(TAG, "updateHardware");
        isJump = true;
    }

    // Bridge call that reads the current Wi-Fi SSID and BSSID, stores them for ConnectWifiDevice,
    // and sends {"code":"1"|"-1","wifiname":..} to the page's getWifiName.
    @JavascriptInterface
    @SuppressLint("WifiManagerLeak")
    public void GetWifiName() {
        Log.e(TAG, "getWifiName");
        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        // Android returns the SSID wrapped in double quotes when it is valid UTF-8. For example,
        // "\"Home\"" becomes Home after the replaceAll below.
        apSSid = info.getSSID();
        apBSSid = info.getBSSID();
        JSONObject jsonObject = new JSONObject();
        int code = 1;
        // An empty SSID or a null BSSID, as when not connected, gives code -1. In that case the
        // SSID is sent as it is, without stripping quotes.
        if (TextUtils.isEmpty(apSSid) || apBSSid == null) {
            code = -1;
        } else {
            apSSid = apSSid.replaceAll("\"", "");
        }
        if (apBSSid != null) {
            apBSSid = apBSSid.replaceAll("\"", "");
        }
        try {
            // Here the code is put as a string ("1" or "-1"). The device-number replies put it as
            // an int.
            jsonObject.put("code", code + "");
            jsonObject.put("wifiname", apSSid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "code===" + code);
        Log.e(TAG, "wifiname==" + apSSid);
        Log.e(TAG, "apBSSid==" + apBSSid);

        Message msg = new Message();
        msg.what = SET_WIFI_NAME;
        msg.obj = jsonObject;
        mHandler.sendMessage(msg);
    }

    /**
     * js调Native 进行设备wifi连接
     * 根据ssid  bssid   和設備号
     */
    @JavascriptInterface
    public void ConnectWifiDevice(String wifiDeviceNo) {
        // Starts a 25 000 ms (25 * 1000) window for the device number. If nothing arrives in that
        // time, handleMsg reports code -1.
        isConnectWifiTimeout = true;
        // Removing any earlier timeout first means a repeated call restarts the window instead of
        // queuing a second timeout.
        mHandler.removeMessages(GET_WIFI_DEVICE_NO_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(GET_WIFI_DEVICE_NO_TIMEOUT,25 * 1000L);
        // Uses the SSID and BSSID saved by GetWifiName together with the device number the page
        // gives.
        MiaoApplication.getMiaoHealthManager().scanDevice_no(apSSid, apBSSid, wifiDeviceNo, new ScanDeviceNoListener() {
            @Override
            public void onScanResult(String deviceNo) {
                // Clears the flag and cancels the pending timeout before replying, so the page
                // gets the result instead of a later timeout.
                isConnectWifiTimeout = false;
                mHandler.removeMessages(GET_WIFI_DEVICE_NO_TIMEOUT);
                Log.e(TAG, "onScanResult =====: " + deviceNo);
                JSONObject jsonObject = new JSONObject();
                // A null deviceNo is still reported through the same reply, with code -1.
                int code = deviceNo != null ? 1 : -1;
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("deviceno", deviceNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = SET_WIFI_DEVICE_NO;
                msg.obj = jsonObject;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "未扫描到设备");
                // Sets the flag again before sending the timeout message at once, so the
                // GET_WIFI_DEVICE_NO_TIMEOUT case does not discard it.
                isConnectWifiTimeout = true;
                Message msg = new Message();
                msg.what = GET_WIFI_DEVICE_NO_TIMEOUT;
                mHandler.sendMessage(msg);
            }
        });
    }

    // Bridge call for back navigation. It goes back one page in the WebView history, or closes the
    // activity when there is no history.
    @JavascriptInterface
    public void webviewGoback() {
        // Bridge methods are not called on the UI thread, so the WebView history is checked and
        // changed inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (miaoCommonWebView != null) {
                    if (miaoCommonWebView.contentWebView.canGoBack()) {
                        miaoCommonWebView.contentWebView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    //当硬件项目初始化失败时  进行初始化
    private void initApp(){
        // The app id and secret come from the "MIAO_HEAL_SP" preferences. If a key is missing, an
        // empty string is passed.
        SharedPreferences sp = getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
        String miao_open_app_id = sp.getString("miao_open_app_id", "");
        String miao_open_secret = sp.getString("miao_open_secret", "");
        // The init listener ignores both success and error, so the callers continue whether or not
        // init succeeds.
        MiaoApplication.init((Application) getApplicationContext(), miao_open_app_id,
                miao_open_secret, new MiaoInitListener() {
                    @Override
                    public void onError(int code, String error) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });

    }

    /**
     * 同步后台用户最新设备数据
     */
    private void syncUserDeviceData() {
        //获取最新联网设备数据
        ConnectDeviceUtil.getInstance().getDeviceList();

        // getDeviceList runs on every call, but only the first call creates the timer.
        if (timer != null){
            return;
        }
        // The TimerTask runs on the Timer's own thread and only posts CONNECT_DEVICE to mHandler.
        // The connect work itself runs in handleMsg.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(CONNECT_DEVICE);
            }
        };
        // The first run is after 3 000 ms. After that it repeats every 1000 * 60 * 60 * 2 = 7 200
        // 000 ms, which is two hours.
        timer.schedule(task, 3 * 1000L, 1000L * 60 * 60 * 2);
    }

    @Override
    protected void onDestroy() {
        // Stops the periodic sync so it no longer posts CONNECT_DEVICE after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "isJump====" + isJump);
        // The back key is always consumed and sent to goBackJump, so the system default back
        // handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackJump();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Shared back handling for the toolbar back button and the hardware back key.
    private void goBackJump() {
        // With WebView history, it leaves the page instead of closing. Without history, the
        // activity finishes.
        if (miaoCommonWebView.contentWebView.canGoBack()) {
            // Leaving a page also stops Bluetooth forwarding and drops every device connection.
            disConnectDevice();
            Log.i(TAG, "isJump====" + isJump);
            // A pending hardware-list change makes the current page call refreshData() once before
            // navigating back.
            if (isJump) {
                isJump = false;
                if (miaoCommonWebView != null) {
                    miaoCommonWebView.loadUrl("javascript:refreshData()");
                }
            }
            // Queued before goBack, so the page's informBluetoothState is called again after the
            // history move.
            mHandler.sendEmptyMessage(SCAN_BLE_DEVICE);
            miaoCommonWebView.contentWebView.goBack();
        } else {
            finish();
        }
    }
}
