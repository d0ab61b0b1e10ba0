package cn.jalvovio.core.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.commons.Constants;
import cn.jalvovio.core.lib.model.AllDeviceDataBeanImpl;
import cn.jalvovio.core.lib.model.BTBeanImpl;
import cn.jalvovio.core.lib.model.BindDeviceListBeanImpl;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.DeviceDetailBeanImpl;
import cn.jalvovio.core.lib.model.DeviceListBeanImpl;
import cn.jalvovio.core.lib.model.DeviceTypeBeanImpl;
import cn.jalvovio.core.lib.model.ECGBeanImpl;
import cn.jalvovio.core.lib.model.FetalBeanImpl;
import cn.jalvovio.core.lib.model.HeartBeanImpl;
import cn.jalvovio.core.lib.model.HeartListBeanImpl;
import cn.jalvovio.core.lib.model.NetParameter;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.core.lib.model.UrinalysisBeanImpl;
import cn.jalvovio.core.lib.model.UserTokenBeanImpl;
import cn.jalvovio.core.lib.net.NetRequestManager;
import cn.jalvovio.core.lib.net.Urls;
import cn.jalvovio.core.lib.net.core.OnHttpResponseListener;
import cn.jalvovio.core.lib.utils.DeviceType;
import cn.jalvovio.core.lib.utils.GalteNexUtil;
import cn.jalvovio.core.lib.utils.QXSleppUtil;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoConnectPortListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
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
import cn.jalvovio.lib.model.BTBean;
import cn.jalvovio.lib.model.BindDeviceListBean;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.ECGBean;
import cn.jalvovio.lib.model.FetalHeartBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SleepProBean;
import cn.jalvovio.lib.model.SlimmingBean;
import cn.jalvovio.lib.model.Spo2Bean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;
import cn.jalvovio.lib.model.UrinalysisBean;
import cn.jalvovio.lib.model.UserTokenBean;
import cn.brisavan.stepcounter.lib.DateUtils;
import cn.brisavan.stepcounter.lib.ISportStepInterface;
import cn.brisavan.stepcounter.lib.TodayStepCounter;
import cn.brisavan.stepcounter.lib.TodayStepManager;
import cn.brisavan.stepcounter.lib.TodayStepService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single process-wide implementation of MiaoHealth that is also the OnHttpResponseListener for
 * every request it issues. Request and response are matched only by the numeric tag set on each
 * parameter object, so a new request type needs a tag here, a case in onHttpResponseSuccess and,
 * if its listener must hear failures, a branch in onHttpResponseFail.
 */
public class MiaoHealthImpl implements MiaoHealth, OnHttpResponseListener {

    public final String TAG = getClass().getSimpleName();

    /**
     * Handle to the private "MIAO_HEAL_SP" preferences file. It may be assigned by getInstance,
     * initWithAppid or registerUserIdentity, or lazily when the tag 10001 response arrives; it
     * stays null while no context has been supplied.
     */
    private SharedPreferences sharedPreferences;
    //初始化监听
    private MiaoInitListener miaoInitListener;
    //注册监听
    private MiaoRegisterListener miaoRegisterListener;
    //绑定监听
    private MiaoBindListener miaoBindListener;
    //解绑监听
    private MiaoUnBindListener miaoUnBindListener;
    //用户设备列表监听
    private MiaoUserDeviceListListener miaoUserDeviceListListener;
    //设置数据源监听
    private MiaoSetDataSourceListener miaoSetDataSourceListener;
    public List<MiaoQueryApiDataListener> mapiListeners = new ArrayList<>();
    /**
     * The shared instance handed out by getInstance; it is taken from the holder class rather than
     * built here, so every caller gets the same object and the same listener fields.
     */
    private static MiaoHealthImpl miaoHealthManager;
    private Context context;

    private Map<DataTypeEnum, Long> cacheTimeMap = new HashMap<DataTypeEnum, Long>();

    private int timeSpan = 10000;
    private int timeSpanHeart = 60000;

    /**
     * Sensor-backed counter, used only on API levels above 26. It stays null until initStepManager
     * runs and finds a step-counter sensor, and getCurrentSteps reports error -2 while it is null.
     */
    private TodayStepCounter stepCounter;
    //心跳数据集合
    JSONArray heartData = new JSONArray();

    /**
     * Handler bound to the main looper. The heart branches post one UploadHeart per reading
     * through it, so the flush of the shared heartData array runs on the main thread however the
     * Bluetooth callbacks are delivered. getCurrentSteps also uses it to delay UploadSport.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Upload path passed to requestUploadData for every Bluetooth and port reading.
     * fetchBLEConnect and fetchHeartRate reset it to the empty string before connecting, and
     * nothing else in this class assigns it.
     */
    private String uloadPath = "";

    /**
     * Protected, so code outside the package reaches the object through getInstance; the only
     * instance created here is the one in MiaoHealthHolder.
     */
    protected MiaoHealthImpl() {

    }

    /**
     * Only the first call does any setup, while the static reference is still null: it stores the
     * given context and, when that context is non-null, opens the preferences file. Later calls
     * return the same object and ignore their context argument, so if the first caller passed
     * null, context stays null until initWithAppid sets it.
     */
    protected static MiaoHealthImpl getInstance(Context context) {
        if (miaoHealthManager == null) {
            miaoHealthManager = MiaoHealthHolder.instance;
            miaoHealthManager.context = context;
            if (context != null) {
                miaoHealthManager.sharedPreferences = context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
            }
        }
        return miaoHealthManager;
    }

    /**
     * Lazy holder: the instance is built when MiaoHealthHolder is first touched, which the JVM
     * does exactly once under its class-initialization lock, so concurrent first calls still share
     * one object.
     */
    private static class MiaoHealthHolder {
        private static MiaoHealthImpl instance = new MiaoHealthImpl();
    }

    /**
     * Entry point that must run first. It replaces context, listener and preferences with the
     * given ones, saves the app ID and secret through Constants, then asks the server for
     * configuration. The answer arrives as tag 10001: success stores open_key and calls onSuccess,
     * failure calls onError. Both paths call miaoInitListener without a null check, so the
     * listener must not be null.
     */
    protected void initWithAppid(Context context, String openAppID, String openSecret, MiaoInitListener miaoInitListener) {
        this.context = context;
        this.miaoInitListener = miaoInitListener;
        sharedPreferences = context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);

        Constants.saveOpenAppID(sharedPreferences, openAppID, openSecret);

        // Asynchronous; this method returns before the configuration answer, and the caller learns
        // the outcome only through miaoInitListener.
        NetRequestManager.getInstance().requestConfig(this);

    }

    /**
     * Sends the create-user request for userKey and records the key locally. The response, tag
     * 10002, saves the returned open_id and access_token through Constants and then notifies
     * miaoRegisterListener, which may be null because both response paths check it. The request is
     * issued before the key is written, and the write is synchronous because commit() is used.
     */
    @Override
    public void registerUserIdentity(String userKey, MiaoRegisterListener miaoRegisterListener) {
        this.miaoRegisterListener = miaoRegisterListener;
        NetRequestManager.getInstance().requestCreateUser(userKey, this);
        // Dereferences context, so getInstance with a non-null context or initWithAppid must have
        // run before this call.
        sharedPreferences = context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
        //存入用户id
        if (null != sharedPreferences) {
            sharedPreferences.edit().putString("miao_plus_user_id", userKey).commit();
        }
    }

    /**
     * The listener is not stored in a field. It travels with the request and comes back as the
     * callback `object`, which the tag 10003 branches cast to MiaoDeviceTypeListener, so
     * overlapping calls each get their own answer.
     */
    @Override
    public void fetchDeviceTypeList(MiaoDeviceTypeListener miaoFeviceTypeListener) {
        NetRequestManager.getInstance().requestDeviceTypeList(this, miaoFeviceTypeListener);

    }

    /**
     * Same pattern as fetchDeviceTypeList: the listener returns as the callback object and the
     * list branches (10004 and 10026) cast it back to MiaoDeviceListListener, parsing the data
     * into DeviceListBeanImpl.
     */
    @Override
    public void fetchDeviceList(long product_type, int page_no, MiaoDeviceListListener miaoDeviceListListener) {
        NetRequestManager.getInstance().requestDeviceList(product_type, page_no, this, miaoDeviceListListener);
    }

    /**
     * Queries the catalog by function rather than by product type. The result reaches the listener
     * through the same MiaoDeviceListListener cast used for 10004 and 10026.
     */
    @Override
    public void fetchDeviceListByFunction(DataTypeEnum function_id, int page_no, MiaoDeviceListListener miaoDeviceListListener) {
        NetRequestManager.getInstance().requestDeviceListByFunction(function_id, page_no, this, miaoDeviceListListener);
    }

    /**
     * The detail answer is handled in the tag 10040 branch, which parses the "data" object into
     * DeviceDetailBeanImpl and passes it to this listener.
     */
    @Override
    public void fetchDeviceDetail(String device_sn, MiaoDeviceDetailListener miaoDeviceDetailListener) {
        NetRequestManager.getInstance().getDeviceDetail(device_sn, this, miaoDeviceDetailListener);
    }

    @Override
    public void fetchSearchDevice(long product_type, String keywords, MiaoDeviceListListener miaoDeviceListListener) {
        NetRequestManager.getInstance().requestSearchDevice(product_type, keywords, this, miaoDeviceListListener);
    }

    /**
     * The listener goes into a field instead of travelling with the request, and the tag 10006
     * branches read that field. A second call made before the first answer arrives therefore sends
     * both answers to the newer listener.
     */
    @Override
    public void fetchUserDeviceList(DataTypeEnum dataTypeEnum, int page_no, MiaoUserDeviceListListener miaoUserDeviceListListener) {
        this.miaoUserDeviceListListener = miaoUserDeviceListListener;
        NetRequestManager.getInstance().requestBindListByFunction(dataTypeEnum, page_no, this);
    }

    /**
     * The listener is both stored and passed along. The success branch (10047) reads the field,
     * while the failure branch casts the callback object, so both paths reach the same listener
     * only when calls do not overlap.
     */
    @Override
    public void setDeviceDataSource(String device_sn, String device_no, DataTypeEnum data_type, int data_source, MiaoSetDataSourceListener miaoSetDataSourceListener) {
        this.miaoSetDataSourceListener = miaoSetDataSourceListener;
        NetRequestManager.getInstance().setDeviceDataSource(device_sn, device_no, data_type, data_source, this, miaoSetDataSourceListener);
    }

    /**
     * The tag 10005 success branch reads the integer "status" from the response data and passes it
     * to onCheckBindRespone. The listener returns as the callback object and is not stored in a
     * field.
     */
    @Override
    public void checkDevice(String device_sn, String device_no, MiaoCheckBindListener miaoCheckBindListener) {
        NetRequestManager.getInstance().requestCheckDeviceBind(device_sn, device_no, this, miaoCheckBindListener);
    }

    /**
     * Field-held listener. In the 10007 answer, a "device_no" inside data means success and is
     * handed to onBindDeviceSuccess; data without it is reported as error 40120. Network or status
     * failures go to onError with the server's code.
     */
    @Override
    public void bindDevice(String device_sn, String device_no, MiaoBindListener miaoBindListener) {
        this.miaoBindListener = miaoBindListener;
        NetRequestManager.getInstance().requestBindDevice(device_sn, device_no, this);
    }

    /**
     * Field-held listener. The 10008 answer passes the integer "status" from data to
     * onUnBindResponse, and a missing "status" makes getInt throw, which lands in the failure
     * path.
     */
    @Override
    public void unbindDevice(String device_sn, String device_no, MiaoUnBindListener miaoUnBindListener) {
        this.miaoUnBindListener = miaoUnBindListener;
        NetRequestManager.getInstance().requestUnBindDevice(device_sn, device_no, this);
    }

    /**
     * The listener comes back as the callback object. The 10038 branch reads "summary_rst" rather
     * than "status" and passes it to onUnBindResponse.
     */
    @Override
    public void unbindAllDevice(MiaoUnBindAllListener miaoUnBindAllListener) {
        NetRequestManager.getInstance().requestUnBindAllDevice(this, miaoUnBindAllListener);
    }


    /**
     * Builds the professional-sleep upload POST directly from a caller-supplied bean instead of
     * from a Bluetooth reading. The deviceType argument is sent under the "device_sn" key, and
     * date_time is today's date from DateUtils rather than a date taken from the bean. The request
     * uses tag 10041, for which onHttpResponseSuccess has no case, so a successful answer produces
     * no callback.
     */
    @Override
    public void sendSleepProData(String deviceType, String device_no, SleepBeanProImpl sleepBeanPro) {
        NetPostParameter netPostParameter = new NetPostParameter();

        HashMap<String, Object> params = new HashMap<>();

        netPostParameter.setOnHttpResponseListener(this);
        params.put("device_sn", deviceType);
        // device_no is URL-encoded before it is placed in the map. For a MAC-style value such as
        // "AA:BB:CC:DD:EE:FF" each colon becomes "%3A".
        try {
            params.put("device_no", URLEncoder.encode(device_no, "UTF-8"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Fallback to the single-argument encode, which uses the platform default charset. It
            // is reached only if the UTF-8 overload throws.
            params.put("device_no", URLEncoder.encode(device_no));
        }
        params.put("date_time", DateUtils.getTodayDate());
        params.put("awake_percent", sleepBeanPro.getAwake_percent());
        params.put("moderate_duration", sleepBeanPro.getModerate_duration());
        params.put("breath_times", sleepBeanPro.getBreath_times());
        params.put("end_at", sleepBeanPro.getEnd_at());
        params.put("light_percent", sleepBeanPro.getLight_percent());
        params.put("start_at", sleepBeanPro.getStart_at());
        params.put("deep_duration", sleepBeanPro.getDeep_duration());
        params.put("data_source", sleepBeanPro.getData_source());
        params.put("duration", sleepBeanPro.getDuration());
        params.put("movement_times", sleepBeanPro.getMovement_times());
        params.put("avg_heart_rate", sleepBeanPro.getAvg_heart_rate());
        params.put("deep_percent", sleepBeanPro.getDeep_percent());
        params.put("awake_duration", sleepBeanPro.getAwake_duration());
        params.put("avg_breath", sleepBeanPro.getAvg_breath());
        params.put("apnea_times", sleepBeanPro.getApnea_times());
        params.put("moderate_percent", sleepBeanPro.getModerate_percent());
        params.put("light_duration", sleepBeanPro.getLight_duration());
        params.put("effect_duration", sleepBeanPro.getEffect_duration());

        BleLog.i("test", "effect_duration====" + sleepBeanPro.getEffect_duration());

        netPostParameter.setParams(params);
        netPostParameter.setTag(10041);
        netPostParameter.setUrl(Urls.ACTION_UPLOAD_SLEEP_PRO);
        // The callback object is null, so no listener is attached to this upload; a failure falls
        // into the default case of onHttpResponseFail, which finds nothing to notify.
        NetRequestManager.getInstance().requestUploadData(netPostParameter, null);
    }

    /**
     * Returns today's local step count through the listener and pushes it to the server, using a
     * different source depending on the API level. With a null listener it returns at once. On API
     * levels 19 and below neither branch runs and the listener is never called.
     */
    @Override
    public void getCurrentSteps(MiaoLocalDataListener miaoLocalDataListener) {
        if (miaoLocalDataListener == null) {
            return;
        }

        //本机运动数据
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {//安卓手机版本 8.0 以上
            Log.i(TAG, "安卓手机版本8.0以上 === ");
            if (stepCounter == null) {
                miaoLocalDataListener.onError(-2, "获取本机运动数据失败");
                Log.i(TAG, "获取本机运动数据失败 === ");
            } else {
                Log.i(TAG, "获取本机运动数据成功 === " + stepCounter.getCurrentStep());

                SportBeanImpl sportBean = new SportBeanImpl();
                sportBean.setDate_time(DateUtils.getTodayDate());
                sportBean.setSteps(stepCounter.getCurrentStep());
                // Distance is estimated as steps multiplied by 0.6. For example, 5000 steps gives
                // a distance of 3000.0.
                sportBean.setDistance(stepCounter.getCurrentStep() * 0.6);
                sportBean.setData_source("本机");
                miaoLocalDataListener.onLocalDataResponse(sportBean);
                // The listener has already been called at this point, so a zero count is still
                // reported to the caller, but no upload is made for it.
                if (sportBean.getSteps() != 0) {
                    Log.i(TAG, "本机运动步数不为0，开始上传数据 === ");
                    NetPostParameter netPostParameter = new NetPostParameter();

                    HashMap<String, Object> params = new HashMap<>();

                    netPostParameter.setOnHttpResponseListener(this);
                    //设备类型
                    params.put("device_sn", -1);
                    //设备序列号
                    params.put("device_no", -1);
                    params.put("steps", sportBean.getSteps());
                    params.put("distance", sportBean.getDistance());
                    params.put("date_time", sportBean.getDate_time());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10018);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_SP);
                    NetRequestManager.getInstance().requestUploadData(netPostParameter, null);
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//安卓手机版本 4.4以上 兼容 8.0 以下

            try {
                String todayStepData = iSportStepInterface.getTodaySportStepArray();

                JSONArray dataArray = new JSONArray(todayStepData);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonObject = dataArray.getJSONObject(i);

                    String dateTime = jsonObject.optString("date_str");
                    String currentDate = DateUtils.getTodayDate();
                    BleLog.i("TAG", "getCurrentSteps dateTime===" + dateTime);
                    BleLog.i("TAG", "getCurrentSteps currentDate===" + currentDate);
                    // Only the entry whose date_str equals today's date produces a callback. If
                    // the array holds no entry for today, the listener hears nothing at all,
                    // neither data nor error.
                    if (currentDate.equals(dateTime)) {
                        int steps = jsonObject.optInt("stepNum");
                        // A zero count for today is reported as error -1 instead of as a bean with
                        // zero steps, which differs from the sensor path above.
                        if (steps != 0) {
                            SportBeanImpl sportBean = new SportBeanImpl();
                            sportBean.setDate_time(dateTime);
                            sportBean.setSteps(steps);
                            sportBean.setDistance(jsonObject.optDouble("distance"));
                            sportBean.setData_source("本机");
                            miaoLocalDataListener.onLocalDataResponse(sportBean);
                        } else {
                            miaoLocalDataListener.onError(-1, "当前无运动数据");
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                miaoLocalDataListener.onError(-2, "获取本机运动数据失败");
            }
            // Scheduled 500 ms later whether or not reading succeeded. UploadSport then re-reads
            // the service cache, uploads every non-zero day and deletes days before the current
            // one.
            handler.postDelayed(new UploadSport(), 500);
        }
    }

    /**
     * Starts whichever step source fits the API level and then sets the "step_flag" preference.
     * The early returns in the sensor branch skip that write, so the flag stays unset when a
     * counter already exists or the sensor is missing. On API 19 and below no counter starts, yet
     * the flag is still written.
     */
    @Override
    public void initStepManager(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {//安卓手机版本8.0以上
            Log.i(TAG, "安卓手机版本8.0以上 === ");
            if (stepCounter != null) {
                return;
            }
            // Uses the method's context parameter, not the stored field, for both the sensor
            // manager and the TodayStepCounter.
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER); // 获取传感器类型
            if (countSensor == null) {
                return; // 判断是否有该传感器

            }

            if (stepCounter == null) {
                stepCounter = new TodayStepCounter(context, null, false, false);
            }

            // SENSOR_DELAY_FASTEST asks for events as fast as the hardware delivers them. The
            // boolean result is only logged; a false return leaves stepCounter set, but it
            // receives no events.
            boolean registerListener = sensorManager.registerListener(stepCounter, countSensor, SensorManager.SENSOR_DELAY_FASTEST);  // 注册传感器数据监听

            Log.i(TAG, "registerListener ===== " + registerListener);

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//安卓手机版本 4.4以上 兼容 8.0 以下
            // TodayStepManager.init takes an Application, so the application context is cast here;
            // this requires the app's context to be an Application subclass instance, which
            // Android guarantees for getApplicationContext in an app process.
            TodayStepManager.init((Application) context.getApplicationContext());

            Intent intent = new Intent(context, TodayStepService.class);
            // Started before binding, so the service keeps running after the binding ends, as
            // Android does for started services, until something stops it.
            context.startService(intent);
            // Binding is asynchronous; iSportStepInterface is filled in only when
            // onServiceConnected runs later on the main thread, so calls to getCurrentSteps made
            // right after this method may still see it null.
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    iSportStepInterface = ISportStepInterface.Stub.asInterface(iBinder);
                    try {
                        BleLog.i("", "onServiceConnected iSportStepInterface===" + iSportStepInterface.getTodaySportStepArray());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);
        }
        // 标记本机计步已开启
        context.getSharedPreferences("step", Context.MODE_PRIVATE).edit().putBoolean("step_flag", true).commit();

    }

    /**
     * Returns the SSID and BSSID of the networks from the system's last Wi-Fi scan, each as a map
     * with keys "apSSid" and "apBSSid". It does not start a new scan. With Wi-Fi off it shows a
     * toast and returns an empty list.
     */
    @Override
    public List<HashMap<String, String>> getWifiList() {
        List<HashMap<String, String>> wifiList = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            // Uses this.context, so the toast comes from the stored context rather than the
            // application context used for the WifiManager lookup.
            Toast.makeText(this.context, "请先打开系统WiFi", Toast.LENGTH_SHORT).show();
            return wifiList;
        }

        // An enabled flag with a state other than WIFI_STATE_ENABLED (for example while Wi-Fi is
        // still turning on) also yields the empty list, without a toast.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            StringBuilder apListBLD = new StringBuilder();
            List<ScanResult> scanResults = wifiManager.getScanResults();
            //获取扫描到的wifi列表
            wifiList.clear();
            for (ScanResult result : scanResults) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("apSSid", result.SSID);
                hashMap.put("apBSSid", result.BSSID);
                wifiList.add(hashMap);
            }
        }

        return wifiList;
    }

    /**
     * Pure delegation: GalteNexUtil receives the stored context and reports through
     * scanDeviceNoListener; nothing here touches the HTTP callback.
     */
    @Override
    public void scanDevice_no(String deviceType, String device_no, String device_sn, ScanDeviceNoListener scanDeviceNoListener) {
        GalteNexUtil.getInstance().scanDevice(context, deviceType, device_no, device_sn, scanDeviceNoListener);
    }

    /**
     * Signing is done by NetRequestManager, so requests built outside this class can carry the
     * same signature as the SDK's own requests.
     */
    @Override
    public String getSign(JSONObject jsonObject) {

        return NetRequestManager.getInstance().getSign(jsonObject);
    }

    /**
     * The deviceType string is mapped to an integer connect type by DeviceType, and only that type
     * and the timeout reach MiaoBleManager; device_sn is not passed on.
     */
    @Override
    public void scanBLEDevice(String deviceType, String device_sn, long time, MiaoScanBleListener miaoScanBleListener) {
        MiaoBleManager.getInstance(context).scanBluetooth(DeviceType.getDeviceConnectType(deviceType), time, miaoScanBleListener);
    }

    /**
     * Returns MiaoBleManager's connection state for the connect type derived from deviceType, not
     * for a particular device.
     */
    @Override
    public int checkDeviceConnect(String deviceType) {

        return MiaoBleManager.getInstance(context).checkDeviceConnect(DeviceType.getDeviceConnectType(deviceType));
    }

    @Override
    public void stopScanBLEDevice() {
        MiaoBleManager.getInstance(context).stopScan();
    }

    /**
     * Disconnects through MiaoBleManager as a whole; stopPortMeasure also reaches this method for
     * non-90 port types.
     */
    @Override
    public void disConnectAll() {
        MiaoBleManager.getInstance(context).disConnected();
    }

    /**
     * Fetches stored history for one device and time range. Each DataTypeEnum selects a request
     * tag and URL, and the listener travels with the request, so the tag's branch in
     * onHttpResponseSuccess parses, sorts and returns the list. For example, DATA_BLOOD_PRESSURE
     * uses tag 10011, whose branch parses BloodPressureBeanImpl items and sorts them by
     * measure_time. DATA_ALL (10025) merges every function for the device into one
     * AllDeviceDataBeanImpl.
     */
    @Override
    public void fetchApiDeviceData(String device_sn, String device_no, long start_time, long end_time, DataTypeEnum dataTypeEnum, MiaoQueryApiDataListener miaoQueryApiDataListener) {
        NetParameter netParameter = new NetParameter();
        netParameter.setDevice_no(device_no);
        netParameter.setDevice_sn(device_sn);
        netParameter.setStart_time(start_time);
        netParameter.setEnd_time(end_time);
        netParameter.setOnHttpResponseListener(this);
        netParameter.setDataLuistener(miaoQueryApiDataListener);
        if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
            netParameter.setTag(10010);
            netParameter.setUrl(Urls.GET_BG_DATE);
        } else if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
            netParameter.setTag(10011);
            netParameter.setUrl(Urls.GET_BP_DATE);
        } else if (dataTypeEnum == DataTypeEnum.DATA_TEMPERATURE) {
            netParameter.setTag(10015);
            netParameter.setUrl(Urls.GET_TP_DATE);
        } else if (dataTypeEnum == DataTypeEnum.DATA_SLIMMING) {
            netParameter.setTag(10013);
            netParameter.setUrl(Urls.GET_SM_DATE);
        } else if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {
            netParameter.setTag(10017);
            netParameter.setUrl(Urls.GET_SP_DATE);
        } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP) {
            netParameter.setTag(10019);
            netParameter.setUrl(Urls.GET_SL_DATE);
        } else if (dataTypeEnum == DataTypeEnum.DATA_HEART) {
            netParameter.setTag(10021);
            netParameter.setUrl(Urls.GET_H_DATE);
        } else if (dataTypeEnum == DataTypeEnum.DATA_SPO2) {
            netParameter.setTag(10024);
            netParameter.setUrl(Urls.GET_SP02_DATA);
        } else if (dataTypeEnum == DataTypeEnum.DATA_URINALYSIS) {
            //尿常规
            netParameter.setTag(10044);
            netParameter.setUrl(Urls.ACTION_GET_URINALYSIS);
        } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP_PRO) {
            //查询睡眠专业版记录
            netParameter.setTag(10042);
            netParameter.setUrl(Urls.ACTION_GET_SLEEP_PRO);
        } else if (dataTypeEnum == DataTypeEnum.DATA_FETAL_HR) {
            //查询胎心仪数据
            netParameter.setTag(10046);
            netParameter.setUrl(Urls.ACTION_GET_FETAL_HR);
        } else if (dataTypeEnum == DataTypeEnum.DATA_ECG_DATA) {
            //查询心电记录
            netParameter.setTag(10049);
            netParameter.setUrl(Urls.ACTION_GET_ECGDATA);
        } else if (dataTypeEnum == DataTypeEnum.DATA_BT_DATA) {
            //查询血脂数据
            netParameter.setTag(10051);
            netParameter.setUrl(Urls.ACTION_GET_BT);
        } else if (dataTypeEnum == DataTypeEnum.DATA_ALL) {
            netParameter.setTag(10025);
            netParameter.setUrl(Urls.GET_DATE_ALL);
        }
        // Only the response side knows how to parse each tag, so adding an enum case here also
        // needs a matching case in onHttpResponseSuccess and, for its errors, either a listed case
        // or the default branch in onHttpResponseFail.
        NetRequestManager.getInstance().requestDate(netParameter);
    }

    /**
     * Paged variant of the heart query: it uses the same URL as DATA_HEART but tag 10039 plus page
     * number and size. The 10039 branch returns the whole page object (HeartListBeanImpl) only
     * when the response data contains a "data" key; otherwise this listener gets no callback.
     */
    @Override
    public void fetchApiDeviceHeartData(String device_sn, String device_no, long start_time, long end_time, int page_NO, int page_size, MiaoQueryApiHeartDataListener miaoQueryApiHeartDataListener) {
        NetParameter netParameter = new NetParameter();
        netParameter.setDevice_no(device_no);
        netParameter.setDevice_sn(device_sn);
        netParameter.setStart_time(start_time);
        netParameter.setEnd_time(end_time);
        netParameter.setPageNo(page_NO);
        netParameter.setPageSize(page_size);
        netParameter.setOnHttpResponseListener(this);
        netParameter.setTag(10039);
        netParameter.setUrl(Urls.GET_H_DATE);
        NetRequestManager.getInstance().requestDate(netParameter, miaoQueryApiHeartDataListener);
    }

    /**
     * Validates the request, connects through MiaoBleManager and wraps the caller's listener. Each
     * decoded reading is passed to the caller and then uploaded according to its data type.
     * Validation fails in this order: empty serial or number gives error 0, a device_no that is
     * not a MAC address gives error 2, and a missing location permission gives error 1 listing the
     * missing permissions.
     */
    @Override
    public void fetchBLEConnect(String deviceType, String device_sn, String device_no, HashMap parames, final int connectMode, Activity activity, View view, final MiaoConnectBleListener miaoConnectBleListener) {
        if (TextUtils.isEmpty(device_sn) || TextUtils.isEmpty(device_no)) {
            miaoConnectBleListener.onError(0, "参数不能为空");

            String error = "获取蓝牙数据失败，参数不能为空";
            Log.e("error", error);
            return;
        }

        //判断device_no是否为MAC地址格式
        Pattern pattern = Pattern.compile("^[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}$");
        Matcher matcher = pattern.matcher(device_no);
        boolean isFild = matcher.find();
        if (!isFild) {
            miaoConnectBleListener.onError(2, "非安卓手机绑定的设备，请检查后再试");
            String error = "非安卓手机绑定的设备，请检查后再试";
            Log.e("error", error);

            return;
        }

        // The runtime check applies only when the app targets SDK 23 or later. Only
        // ACCESS_COARSE_LOCATION is checked, so the error message is the list's toString, for
        // example "[android.permission.ACCESS_COARSE_LOCATION]". The method returns without
        // requesting the permission.
        if (context.getApplicationInfo().targetSdkVersion >= 23) {
            List<String> unPemission = new ArrayList<>();
            String[] permissionArray = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            for (int i = 0; i < permissionArray.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                    unPemission.add(permissionArray[i]);
                }
            }
            if (unPemission.size() > 0) {
                miaoConnectBleListener.onError(1, unPemission.toString());
                return;
            }
        }

        // Cleared before each connection, so the uploads made for this device's readings carry an
        // empty path.
        uloadPath = "";
        MiaoBleManager.getInstance(context).connectDevice(DeviceType.getDeviceConnectType(deviceType), device_no, parames, connectMode, activity, view, new MiaoConnectBleListener() {
            @Override
            public void onBleStatusChange(int status, String data) {
                miaoConnectBleListener.onBleStatusChange(status, data);
            }

            @Override
            public void onBleDeviceMsg(int type, Object data) {
                miaoConnectBleListener.onBleDeviceMsg(type, data);
            }

            // Runs for each reading the device produces. The caller is notified before the upload
            // is built, so the caller sees the data even when the upload is skipped or fails. The
            // device serial and the URL-encoded device number are added to every upload body.
            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T data) {
                Log.e("demo_user", "dataOk:" + data.toString());
                miaoConnectBleListener.onBleDataResponse(dataTypeEnum, data);

                NetPostParameter netPostParameter = new NetPostParameter();

                HashMap<String, Object> params = new HashMap<>();

                // Setting this class as the listener routes upload results into
                // onHttpResponseSuccess. Most upload tags used here (10012, 10014, 10016 and so
                // on) have no success case, so a successful upload produces no callback.
                netPostParameter.setOnHttpResponseListener(MiaoHealthImpl.this);
                //设备类型
                params.put("device_sn", device_sn);
                //设备序列号
                try {
                    params.put("device_no", URLEncoder.encode(device_no, "UTF-8"));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    params.put("device_no", URLEncoder.encode(device_no));
                }

                //记录血糖
                if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
                    BloodGlucoseBean bloodGlucoseBean = (BloodGlucoseBean) data;
                    params.put("glucose_value", bloodGlucoseBean.getGlucose_value());
                    long measure_time = bloodGlucoseBean.getMeasure_time();
                    // A zero measure_time is left out of the body instead of being sent as 0; the
                    // other data types below send their measure_time unconditionally.
                    if (0 != measure_time) {
                        params.put("measure_time", measure_time);
                    }

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10009);
                    netPostParameter.setUrl(Urls.ACTION_GETBGLUCOSE_UPLOAD);
                } else if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                    BloodPressureBeanImpl pressureBean = (BloodPressureBeanImpl) data;
                    params.put("heart_rate", pressureBean.getHeart_rate());

                    params.put("high_press", pressureBean.getHigh_press());
                    params.put("low_press", pressureBean.getLow_press());
                    params.put("measure_time", pressureBean.getMeasure_time());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10012);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_BP);
                } else if (dataTypeEnum == DataTypeEnum.DATA_TEMPERATURE) {
                    TemperatureBeanImpl tp_d = (TemperatureBeanImpl) data;

                    params.put("temperature", tp_d.getTemperature());
                    params.put("measure_time", tp_d.getMeasure_time());
                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10016);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_TP);
                } else if (dataTypeEnum == DataTypeEnum.DATA_SLIMMING) {
                    SlimmingBeanImpl sm_d = (SlimmingBeanImpl) data;
                    params.put("weight", sm_d.getWeight());
                    params.put("fat_ratio", sm_d.getFat_ratio());
                    params.put("muscle", sm_d.getMuscle());
                    params.put("bone_mass", sm_d.getBone_mass());
                    params.put("metabolism", sm_d.getMetabolism());
                    params.put("moisture", sm_d.getMoisture());
                    params.put("fat_scale", sm_d.getFat_scale());
                    params.put("measure_time", sm_d.getMeasure_time());
                    params.put("bmi", sm_d.getBmi());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10014);
                    // The tag is always set, but the slimming URL is set only when the bean's
                    // operation type is non-zero.
                    if (sm_d.getOperationType() != 0) {
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_SM);
                    }
                } else if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {
                    SportBeanImpl sportBean = (SportBeanImpl) data;
                    params.put("steps", sportBean.getSteps());
                    params.put("distance", sportBean.getDistance());
                    params.put("calories", sportBean.getCalories());
                    params.put("date_time", sportBean.getDate_time());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10018);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_SP);
                } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP) {
                    SleepBeanImpl sl_d = (SleepBeanImpl) data;
                    // A sleep record with zero duration returns from the callback before anything
                    // is uploaded; the caller was already notified above.
                    if (sl_d.getDuration() == 0) {
                        return;
                    }

                    params.put("duration", sl_d.getDuration());
                    params.put("effect_duration", sl_d.getEffect_duration());
                    params.put("date_time", sl_d.getDate_time());
                    params.put("deep_time", sl_d.getDeep_time());
                    params.put("start_at", sl_d.getStart_at());
                    params.put("end_at", sl_d.getEnd_at());
                    params.put("light_time", sl_d.getLight_time());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10020);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_SL);
                } else if (dataTypeEnum == DataTypeEnum.DATA_HEART) {
                    HeartBeanImpl heartBean = (HeartBeanImpl) data;


                    JSONObject heartObj = new JSONObject();
                    try {
                        heartObj.put("value", heartBean.getHeart_rate());
                        heartObj.put("breath_times", heartBean.getBreath_times());
                        heartObj.put("time", heartBean.getMeasure_time());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    heartData.put(heartObj);

                    // Each reading posts its own runnable. For example, if three readings arrive
                    // before the main thread runs, the first runnable sends all three entries and
                    // swaps in a new array, and the next two find it empty and return.
                    handler.post(new UploadHeart(netPostParameter, params));
                } else if (dataTypeEnum == DataTypeEnum.SEND_DATA_SPO2) {

                    SPO2BeanImpl spO2BeanImpl = (SPO2BeanImpl) data;
                    params.put("blood_oxygen", spO2BeanImpl.getBlood_oxygen());
                    params.put("heart_rate", spO2BeanImpl.getHeart_rate());
                    params.put("measure_time", System.currentTimeMillis());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10023);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_SP02);
                } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP_PRO) {
                    SleepBeanProImpl sleepBeanPro = (SleepBeanProImpl) data;
                    if (sleepBeanPro.getDuration() == 0) {
                        return;
                    }

                    params.put("deep_duration", sleepBeanPro.getDeep_duration());
                    params.put("deep_percent", sleepBeanPro.getDeep_percent());
                    params.put("light_duration", sleepBeanPro.getLight_duration());
                    params.put("light_percent", sleepBeanPro.getLight_percent());
                    params.put("effect_duration", sleepBeanPro.getEffect_duration());
                    params.put("duration", sleepBeanPro.getDuration());
                    params.put("start_at", sleepBeanPro.getStart_at());
                    params.put("end_at", sleepBeanPro.getEnd_at());
                    params.put("awake_percent", sleepBeanPro.getAwake_percent());
                    params.put("awake_duration", sleepBeanPro.getAwake_duration());
                    params.put("moderate_duration", sleepBeanPro.getModerate_duration());
                    params.put("moderate_percent", sleepBeanPro.getModerate_percent());
                    params.put("avg_heart_rate", sleepBeanPro.getAvg_heart_rate());
                    params.put("avg_breath", sleepBeanPro.getAvg_breath());
                    params.put("apnea_times", sleepBeanPro.getApnea_times());
                    params.put("apnea_duration", sleepBeanPro.getApnea_duration());
                    params.put("movement_times", sleepBeanPro.getMovement_times());
                    params.put("date_time", sleepBeanPro.getDate_time());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10041);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_SLEEP_PRO);
                } else if (dataTypeEnum == DataTypeEnum.DATA_FETAL_HR) {
                    FetalBeanImpl fetalBeanImpl = (FetalBeanImpl) data;
                    if (fetalBeanImpl.getHeart_rate() == 0) {
                        return;
                    }

                    params.put("heart_rate", fetalBeanImpl.getHeart_rate());
                    params.put("measure_time", fetalBeanImpl.getMeasure_time());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10045);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_FETAL_HR);
                } else if (dataTypeEnum == DataTypeEnum.DATA_URINALYSIS) {
                    // The urinalysis bean's own fields are not read here; the body carries only
                    // the device fields and the current phone time.
                    UrinalysisBeanImpl urinalysisBean = (UrinalysisBeanImpl) data;


                    params.put("measure_time", System.currentTimeMillis());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10043);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_URINALYSIS);
                } else if (dataTypeEnum == DataTypeEnum.DATA_ECG_DATA) {
                    ECGBeanImpl ecgBean = (ECGBeanImpl) data;
                    params.put("age", ecgBean.getAge());
                    params.put("gender", ecgBean.getGender());
                    params.put("height", ecgBean.getHeight());
                    params.put("weight", ecgBean.getWeight());
                    params.put("begin_time", ecgBean.getBegin_time());
                    params.put("end_time", ecgBean.getEnd_time());
                    params.put("avg_hr", ecgBean.getAvg_hr());

                    // The ECG image at the bean's path is read fully and Base64-encoded with
                    // URL_SAFE, which uses '-' and '_' in place of '+' and '/'. Because NO_WRAP is
                    // not passed, Android's encoder also inserts line breaks. An empty path, a
                    // missing file or an IOException leaves "ecg_img" as the empty string.
                    String boundary = "";
                    if (!TextUtils.isEmpty(ecgBean.getEcg_img_url())) {
                        File ecgImgFile = new File(ecgBean.getEcg_img_url());
                        StringBuffer data1 = new StringBuffer();
                        if (ecgImgFile.exists()) {
                            try {
                                FileInputStream in = new FileInputStream(ecgImgFile);
                                byte[] buf = new byte[(int) ecgImgFile.length()];
                                in.read(buf);
                                in.close();

                                boundary = Base64.encodeToString(buf, Base64.URL_SAFE);


                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        BleLog.i("test", "boundary===" + boundary);
                    }
                    params.put("ecg_img", boundary);

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10048);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_ECGDATA);
                } else if (dataTypeEnum == DataTypeEnum.DATA_BT_DATA) {
                    BTBeanImpl btBeanImpl = (BTBeanImpl) data;

                    params.put("tc", btBeanImpl.getTc());
                    params.put("hdl_c", btBeanImpl.getHdl_c());
                    params.put("ldl_c", btBeanImpl.getLdl_c());
                    params.put("tg", btBeanImpl.getTg());
                    params.put("tc_symbol", btBeanImpl.getTc_symbol());
                    params.put("tg_symbol", btBeanImpl.getTg_symbol());
                    params.put("hdlc_symbol", btBeanImpl.getHdlc_symbol());
                    params.put("measure_time", btBeanImpl.getMeasure_time());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10050);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_BT);
                }
                // Heart readings are skipped because UploadHeart sends them. The exclusion names
                // DATA_SPO2, while the oxygen branch above matches SEND_DATA_SPO2, so that
                // branch's parameters are uploaded here.
                if (dataTypeEnum != DataTypeEnum.DATA_HEART && dataTypeEnum != DataTypeEnum.DATA_SPO2) {
                    NetRequestManager.getInstance().requestUploadData(netPostParameter, uloadPath);
                }

            }

            // Errors from MiaoBleManager are passed to the caller unchanged, with the same code
            // and message.
            @Override
            public void onError(int code, String msg) {

                miaoConnectBleListener.onError(code, msg);
            }
        });
    }

    /**
     * Heart-rate variant of fetchBLEConnect. It applies the same empty and MAC-format checks
     * (codes 0 and 2) but no location-permission check, and it starts MiaoBleManager.getHeartRate
     * instead of connectDevice. Readings are passed to the caller and uploaded with the same rules
     * as fetchBLEConnect, but only the heart, fetal heart, urinalysis and ECG types are handled.
     */
    @Override
    public void fetchHeartRate(String deviceType, String device_sn, String device_no, HashMap parames, final MiaoConnectBleListener miaoConnectBleListener) {
        if (TextUtils.isEmpty(device_sn) || TextUtils.isEmpty(device_no)) {
            miaoConnectBleListener.onError(0, "参数不能为空");

            String error = "获取蓝牙数据失败，参数不能为空";
            Log.e("error", error);
            return;
        }

        //判断device_no是否为MAC地址格式
        Pattern pattern = Pattern.compile("^[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}$");
        Matcher matcher = pattern.matcher(device_no);
        boolean isFild = matcher.find();
        if (!isFild) {
            miaoConnectBleListener.onError(2, "非安卓手机绑定的设备，请检查后再试");
            String error = "非安卓手机绑定的设备，请检查后再试";
            Log.e("error", error);

            return;
        }

        uloadPath = "";
        MiaoBleManager.getInstance(context).getHeartRate(DeviceType.getDeviceConnectType(deviceType), device_no, parames, new MiaoConnectBleListener() {
            @Override
            public void onBleStatusChange(int status, String data) {
                miaoConnectBleListener.onBleStatusChange(status, data);
            }

            @Override
            public void onBleDeviceMsg(int type, Object data) {
                miaoConnectBleListener.onBleDeviceMsg(type, data);
            }

            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T data) {
                Log.e("demo_user", "dataOk:" + data.toString());
                miaoConnectBleListener.onBleDataResponse(dataTypeEnum, data);

                NetPostParameter netPostParameter = new NetPostParameter();

                HashMap<String, Object> params = new HashMap<>();

                netPostParameter.setOnHttpResponseListener(MiaoHealthImpl.this);
                //设备类型
                params.put("device_sn", device_sn);
                //设备序列号
                try {
                    params.put("device_no", URLEncoder.encode(device_no, "UTF-8"));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    params.put("device_no", URLEncoder.encode(device_no));
                }

                // The heart readings share the heartData batch and the main-thread handler with
                // fetchBLEConnect and startPortMeasure, so readings from different connections end
                // up in the same UploadHeart POST, under whichever device fields that runnable
                // holds.
                if (dataTypeEnum == DataTypeEnum.DATA_HEART) {
                    HeartBeanImpl heartBean = (HeartBeanImpl) data;


                    JSONObject heartObj = new JSONObject();
                    try {
                        heartObj.put("value", heartBean.getHeart_rate());
                        heartObj.put("breath_times", heartBean.getBreath_times());
                        heartObj.put("time", heartBean.getMeasure_time());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    heartData.put(heartObj);

                    handler.post(new UploadHeart(netPostParameter, params));
                } else if (dataTypeEnum == DataTypeEnum.DATA_FETAL_HR) {
                    FetalBeanImpl fetalBeanImpl = (FetalBeanImpl) data;
                    // A fetal reading with a heart rate of 0 ends the callback before the upload;
                    // the caller has already received the reading.
                    if (fetalBeanImpl.getHeart_rate() == 0) {
                        return;
                    }

                    params.put("heart_rate", fetalBeanImpl.getHeart_rate());
                    params.put("measure_time", fetalBeanImpl.getMeasure_time());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10045);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_FETAL_HR);
                } else if (dataTypeEnum == DataTypeEnum.DATA_URINALYSIS) {
                    UrinalysisBeanImpl urinalysisBean = (UrinalysisBeanImpl) data;


                    params.put("measure_time", System.currentTimeMillis());

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10043);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_URINALYSIS);
                } else if (dataTypeEnum == DataTypeEnum.DATA_ECG_DATA) {
                    ECGBeanImpl ecgBean = (ECGBeanImpl) data;
                    params.put("age", ecgBean.getAge());
                    params.put("gender", ecgBean.getGender());
                    params.put("height", ecgBean.getHeight());
                    params.put("weight", ecgBean.getWeight());
                    params.put("begin_time", ecgBean.getBegin_time());
                    params.put("end_time", ecgBean.getEnd_time());
                    params.put("avg_hr", ecgBean.getAvg_hr());

                    String boundary = "";
                    if (!TextUtils.isEmpty(ecgBean.getEcg_img_url())) {
                        File ecgImgFile = new File(ecgBean.getEcg_img_url());
                        StringBuffer data1 = new StringBuffer();
                        if (ecgImgFile.exists()) {
                            try {
                                FileInputStream in = new FileInputStream(ecgImgFile);
                                byte[] buf = new byte[(int) ecgImgFile.length()];
                                in.read(buf);
                                in.close();

                                boundary = Base64.encodeToString(buf, Base64.URL_SAFE);


                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        BleLog.i("test", "boundary===" + boundary);
                    }
                    params.put("ecg_img", boundary);

                    netPostParameter.setParams(params);
                    netPostParameter.setTag(10048);
                    netPostParameter.setUrl(Urls.ACTION_UPLOAD_ECGDATA);
                }
                if (dataTypeEnum != DataTypeEnum.DATA_HEART && dataTypeEnum != DataTypeEnum.DATA_SPO2) {
                    NetRequestManager.getInstance().requestUploadData(netPostParameter, uloadPath);
                }

            }

            @Override
            public void onError(int code, String msg) {

                miaoConnectBleListener.onError(code, msg);
            }
        });

    }

    /**
     * Forwards the activity and view to MiaoBleManager together with the connect type derived from
     * str; nothing is returned or uploaded here.
     */
    @Override
    public void initRuiKangEcgDevice(String str, Activity activity, View view) {
        MiaoBleManager.getInstance(context).initRuikangDevice(DeviceType.getDeviceConnectType(str), activity, view);

    }

    /**
     * Starts a measurement that reports through MiaoConnectPortListener. Connect type 90 is handed
     * to QXSleppUtil. Every other type connects through MiaoBleManager with mode 0 and no activity
     * or view, and each reading is passed to onPortDataResponse and then uploaded with the same
     * per-type rules as fetchBLEConnect. No empty-value, MAC or permission checks run first.
     */
    @Override
    public void startPortMeasure(Context context, String deviceType, String device_no, String device_sn, HashMap parames, MiaoConnectPortListener miaoConnectPortListener) {

        int type = DeviceType.getDeviceConnectType(deviceType);
        BleLog.i(TAG, "type====" + type);
        if (type == 90) {
            QXSleppUtil.getInstance().startMeasure(context, device_no, device_sn, miaoConnectPortListener);
        } else {
            // The context used here is the method parameter, which shadows the field, so
            // MiaoBleManager.getInstance receives the caller's context.
            MiaoBleManager.getInstance(context).connectDevice(DeviceType.getDeviceConnectType(deviceType), device_no, parames, 0, null, null, new MiaoConnectBleListener() {
                // Status and device-message callbacks are dropped on this path; the port listener
                // hears only data and a bare error signal.
                @Override
                public void onBleStatusChange(int status, String data) {
                }

                @Override
                public void onBleDeviceMsg(int type, Object data) {
                }

                @Override
                public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T data) {
                    Log.e("demo_user", "dataOk:" + data.toString());
                    miaoConnectPortListener.onPortDataResponse(dataTypeEnum, data);

                    NetPostParameter netPostParameter = new NetPostParameter();

                    HashMap<String, Object> params = new HashMap<>();

                    netPostParameter.setOnHttpResponseListener(MiaoHealthImpl.this);
                    //设备类型
                    params.put("device_sn", device_sn);
                    //设备序列号
                    try {
                        params.put("device_no", URLEncoder.encode(device_no, "UTF-8"));
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        params.put("device_no", URLEncoder.encode(device_no));
                    }

                    //记录血糖
                    if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
                        BloodGlucoseBean bloodGlucoseBean = (BloodGlucoseBean) data;
                        params.put("glucose_value", bloodGlucoseBean.getGlucose_value());
                        long measure_time = bloodGlucoseBean.getMeasure_time();
                        if (0 != measure_time) {
                            params.put("measure_time", measure_time);
                        }

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10009);
                        netPostParameter.setUrl(Urls.ACTION_GETBGLUCOSE_UPLOAD);
                    } else if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                        BloodPressureBeanImpl pressureBean = (BloodPressureBeanImpl) data;
                        params.put("heart_rate", pressureBean.getHeart_rate());

                        params.put("high_press", pressureBean.getHigh_press());
                        params.put("low_press", pressureBean.getLow_press());
                        params.put("measure_time", pressureBean.getMeasure_time());

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10012);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_BP);
                    } else if (dataTypeEnum == DataTypeEnum.DATA_TEMPERATURE) {
                        TemperatureBeanImpl tp_d = (TemperatureBeanImpl) data;

                        params.put("temperature", tp_d.getTemperature());
                        params.put("measure_time", tp_d.getMeasure_time());
                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10016);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_TP);
                    } else if (dataTypeEnum == DataTypeEnum.DATA_SLIMMING) {
                        SlimmingBeanImpl sm_d = (SlimmingBeanImpl) data;
                        params.put("weight", sm_d.getWeight());
                        params.put("fat_ratio", sm_d.getFat_ratio());
                        params.put("muscle", sm_d.getMuscle());
                        params.put("bone_mass", sm_d.getBone_mass());
                        params.put("metabolism", sm_d.getMetabolism());
                        params.put("moisture", sm_d.getMoisture());
                        params.put("fat_scale", sm_d.getFat_scale());
                        params.put("measure_time", sm_d.getMeasure_time());
                        params.put("bmi", sm_d.getBmi());

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10014);
                        if (sm_d.getOperationType() != 0) {
                            netPostParameter.setUrl(Urls.ACTION_UPLOAD_SM);
                        }
                    } else if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {
                        SportBeanImpl sportBean = (SportBeanImpl) data;
                        params.put("steps", sportBean.getSteps());
                        params.put("distance", sportBean.getDistance());
                        params.put("calories", sportBean.getCalories());
                        params.put("date_time", sportBean.getDate_time());

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10018);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_SP);
                    } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP) {
                        SleepBeanImpl sl_d = (SleepBeanImpl) data;
                        if (sl_d.getDuration() == 0) {
                            return;
                        }

                        params.put("duration", sl_d.getDuration());
                        params.put("effect_duration", sl_d.getEffect_duration());
                        params.put("date_time", sl_d.getDate_time());
                        params.put("deep_time", sl_d.getDeep_time());
                        params.put("start_at", sl_d.getStart_at());
                        params.put("end_at", sl_d.getEnd_at());
                        params.put("light_time", sl_d.getLight_time());

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10020);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_SL);
                    } else if (dataTypeEnum == DataTypeEnum.DATA_HEART) {
                        HeartBeanImpl heartBean = (HeartBeanImpl) data;


                        JSONObject heartObj = new JSONObject();
                        try {
                            heartObj.put("value", heartBean.getHeart_rate());
                            heartObj.put("breath_times", heartBean.getBreath_times());
                            heartObj.put("time", heartBean.getMeasure_time());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        heartData.put(heartObj);

                        handler.post(new UploadHeart(netPostParameter, params));
                    } else if (dataTypeEnum == DataTypeEnum.SEND_DATA_SPO2) {

                        SPO2BeanImpl spO2BeanImpl = (SPO2BeanImpl) data;
                        params.put("blood_oxygen", spO2BeanImpl.getBlood_oxygen());
                        params.put("heart_rate", spO2BeanImpl.getHeart_rate());
                        params.put("measure_time", System.currentTimeMillis());

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10023);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_SP02);
                    } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP_PRO) {
                        SleepBeanProImpl sleepBeanPro = (SleepBeanProImpl) data;
                        if (sleepBeanPro.getDuration() == 0) {
                            return;
                        }

                        params.put("deep_duration", sleepBeanPro.getDeep_duration());
                        params.put("deep_percent", sleepBeanPro.getDeep_percent());
                        params.put("light_duration", sleepBeanPro.getLight_duration());
                        params.put("light_percent", sleepBeanPro.getLight_percent());
                        params.put("effect_duration", sleepBeanPro.getEffect_duration());
                        params.put("duration", sleepBeanPro.getDuration());
                        params.put("start_at", sleepBeanPro.getStart_at());
                        params.put("end_at", sleepBeanPro.getEnd_at());
                        params.put("awake_percent", sleepBeanPro.getAwake_percent());
                        params.put("awake_duration", sleepBeanPro.getAwake_duration());
                        params.put("moderate_duration", sleepBeanPro.getModerate_duration());
                        params.put("moderate_percent", sleepBeanPro.getModerate_percent());
                        params.put("avg_heart_rate", sleepBeanPro.getAvg_heart_rate());
                        params.put("avg_breath", sleepBeanPro.getAvg_breath());
                        params.put("apnea_times", sleepBeanPro.getApnea_times());
                        params.put("apnea_duration", sleepBeanPro.getApnea_duration());
                        params.put("movement_times", sleepBeanPro.getMovement_times());
                        params.put("date_time", sleepBeanPro.getDate_time());

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10041);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_SLEEP_PRO);
                    } else if (dataTypeEnum == DataTypeEnum.DATA_FETAL_HR) {
                        FetalBeanImpl fetalBeanImpl = (FetalBeanImpl) data;
                        if (fetalBeanImpl.getHeart_rate() == 0) {
                            return;
                        }

                        params.put("heart_rate", fetalBeanImpl.getHeart_rate());
                        params.put("measure_time", fetalBeanImpl.getMeasure_time());

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10045);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_FETAL_HR);
                    } else if (dataTypeEnum == DataTypeEnum.DATA_URINALYSIS) {
                        UrinalysisBeanImpl urinalysisBean = (UrinalysisBeanImpl) data;


                        params.put("measure_time", System.currentTimeMillis());

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10043);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_URINALYSIS);
                    } else if (dataTypeEnum == DataTypeEnum.DATA_ECG_DATA) {
                        ECGBeanImpl ecgBean = (ECGBeanImpl) data;
                        params.put("age", ecgBean.getAge());
                        params.put("gender", ecgBean.getGender());
                        params.put("height", ecgBean.getHeight());
                        params.put("weight", ecgBean.getWeight());
                        params.put("begin_time", ecgBean.getBegin_time());
                        params.put("end_time", ecgBean.getEnd_time());
                        params.put("avg_hr", ecgBean.getAvg_hr());

                        String boundary = "";
                        if (!TextUtils.isEmpty(ecgBean.getEcg_img_url())) {
                            File ecgImgFile = new File(ecgBean.getEcg_img_url());
                            StringBuffer data1 = new StringBuffer();
                            if (ecgImgFile.exists()) {
                                try {
                                    FileInputStream in = new FileInputStream(ecgImgFile);
                                    byte[] buf = new byte[(int) ecgImgFile.length()];
                                    in.read(buf);
                                    in.close();

                                    boundary = Base64.encodeToString(buf, Base64.URL_SAFE);


                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            BleLog.i("test", "boundary===" + boundary);
                        }
                        params.put("ecg_img", boundary);

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10048);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_ECGDATA);
                    }
                    if (dataTypeEnum != DataTypeEnum.DATA_HEART && dataTypeEnum != DataTypeEnum.DATA_SPO2) {
                        NetRequestManager.getInstance().requestUploadData(netPostParameter, uloadPath);
                    }

                }

                // The error code and message are discarded; the port listener gets only
                // onPortDataErr().
                @Override
                public void onError(int code, String msg) {

                    miaoConnectPortListener.onPortDataErr();
                }
            });
        }
    }

    /**
     * Uses the same type convention as startPortMeasure: 90 stops QXSleppUtil. Any other value
     * disconnects through the global manager's disConnectAll, which goes to
     * MiaoBleManager.disConnected for all connections, not just the port device.
     */
    @Override
    public void stopPortMeasure(int type) {
        if (type == 90) {
            QXSleppUtil.getInstance().stopMeasure();
        } else {
            MiaoApplication.getMiaoHealthManager().disConnectAll();
        }
    }


    /**
     * Every response reaches this method with its request tag. The payload must be a JSONObject
     * whose "response" field holds a JSON string with "status", and "data" or "msg". A status of
     * 200 dispatches on the tag, and any other status goes to onHttpResponseFail with that status
     * and "msg". Any exception thrown inside, including JSON, cast and parse errors and exceptions
     * from the listeners themselves, is turned into a failure with code 2.
     */
    @Override
    public void onHttpResponseSuccess(int tag, int retryCount, Object response, Object object) {
        try {
            JSONObject object1 = new JSONObject(((JSONObject) response).getString("response"));

            int status = object1.getInt("status");
            if (status == 200) {
                Gson gson = new Gson();
                switch (tag) {
                    //initWithAppid 返回
                    case 10001:
                        // Stores the server's open_key and then reports success. If no context had
                        // reached this class, the core application's context is used to open the
                        // preferences so the key is still saved.
                        JSONObject dataObj = object1.getJSONObject("data");

                        String openKey = dataObj.optString("open_key");
                        if (null == sharedPreferences) {
                            sharedPreferences = MiaoCoreApplication.getMiaoContext().getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
                        }

                        if (null != sharedPreferences) {
                            sharedPreferences.edit().putString("open_key", openKey).commit();
                        }

                        //回调初始化成功

                        miaoInitListener.onSuccess();
                        break;

                    //registerUserIdentity 返回
                    case 10002:

                        // The response data is parsed into UserTokenBeanImpl, and its open_id and
                        // access_token are persisted before the register listener is told.
                        UserTokenBean data = gson.fromJson(String.valueOf(object1.getJSONObject("data")), UserTokenBeanImpl.class);

                        Constants.saveOpenID(sharedPreferences, data.getOpen_id(), data.getAccess_token());
                        //回调注册成功
                        if (miaoRegisterListener != null) {
                            miaoRegisterListener.onSuccess();
                        }

                        break;

                    //fetchDeviceTypeList 返回
                    case 10003:
                        if (object == null) {
                            return;
                        }
                        MiaoDeviceTypeListener miaoFeviceTypeListener = (MiaoDeviceTypeListener) object;
                        if (miaoFeviceTypeListener != null) {

                            // The "data" field is a bare array here, parsed through a TypeToken
                            // into a list of DeviceTypeBeanImpl.
                            ArrayList typeListBeans = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<DeviceTypeBeanImpl>>() {
                            }.getType());
                            miaoFeviceTypeListener.onDeviceTyapeResponse(typeListBeans);
                        }
                        break;

                    //fetchDeviceList 返回
                    case 10004:
                        if (object == null) {
                            return;
                        }
                        MiaoDeviceListListener deviceListListener = (MiaoDeviceListListener) object;
                        if (null != deviceListListener) {

                            DeviceListBeanImpl deviceListBean = gson.fromJson(String.valueOf(object1.getJSONObject("data")), DeviceListBeanImpl.class);

                            deviceListListener.onDeviceLisResponse(deviceListBean);
                        }
                        break;

                    // This response carries a bare array instead of a paged object, so it is
                    // wrapped in a page with page_no, page_size, total and total_page all set to
                    // 1, which lets it parse into the same DeviceListBeanImpl shape as the 10004
                    // case.
                    case 10026:
                        if (object == null) {
                            return;
                        }
                        deviceListListener = (MiaoDeviceListListener) object;
                        if (null != deviceListListener) {
                            JSONObject data1 = new JSONObject();
                            data1.put("data", object1.getJSONArray("data"));
                            data1.put("page_no", 1);
                            data1.put("page_size", 1);
                            data1.put("total", 1);
                            data1.put("total_page", 1);
                            DeviceListBeanImpl deviceListBean = gson.fromJson(String.valueOf(data1), DeviceListBeanImpl.class);

                            deviceListListener.onDeviceLisResponse(deviceListBean);
                        }
                        break;
                    //fetchDeviceDetail 返回
                    case 10040:

                        if (object == null) {
                            return;
                        }
                        MiaoDeviceDetailListener deviceDetailListener = (MiaoDeviceDetailListener) object;
                        if (null != deviceDetailListener) {
                            DeviceDetailBeanImpl data1 = gson.fromJson(String.valueOf(object1.getJSONObject("data")), DeviceDetailBeanImpl.class);

                            deviceDetailListener.onDeviceDelResponse(data1);
                        }
                        break;

                    //fetch Bind Device列表 返回
                    case 10006:
                        // No null check is made on the callback object here, because this case
                        // uses the field set by fetchUserDeviceList.
                        if (null != miaoUserDeviceListListener) {

                            BindDeviceListBean allDeviceDataBean = gson.fromJson(object1.getJSONObject("data").toString(), BindDeviceListBeanImpl.class);

                            miaoUserDeviceListListener.onUserDeviceListResponse(allDeviceDataBean);
                        }
                        break;

                    //对设备自定义数据源
                    case 10047:

                        // optInt yields 0 when "status" is missing, so a malformed answer is
                        // reported as status 0 rather than as a failure.
                        int status1 = object1.getJSONObject("data").optInt("status");
                        if (miaoSetDataSourceListener != null) {
                            miaoSetDataSourceListener.onSetDataSourceResult(status1);
                        }
                        break;
                    //绑定结果返回标志
                    case 10007:

                        // object1 now points at the inner "data" object; the code after this case
                        // does not use the outer response again.
                        object1 = object1.getJSONObject("data");
                        if (object1.has("device_no")) {
                            String device_no = object1.getString("device_no");
                            if (miaoBindListener != null) {
                                miaoBindListener.onBindDeviceSuccess(device_no);
                            }
                        } else {
                            if (miaoBindListener != null) {
                                miaoBindListener.onError(40120, "设备已经被其他用户绑定");
                            }
                        }

                        break;
                    //解绑结果返回标志
                    case 10008:

                        status1 = object1.getJSONObject("data").getInt("status");
                        if (miaoUnBindListener != null) {
                            miaoUnBindListener.onUnBindResponse(status1);

                        }
                        break;

                    case 10005:

                        // "status" is read before the listener null check, so a missing status
                        // throws and goes to the failure path even when no listener was supplied.
                        status1 = object1.getJSONObject("data").getInt("status");
                        if (object == null) {
                            return;
                        }
                        MiaoCheckBindListener miaoCheckBindListener = ((MiaoCheckBindListener) object);
                        if (miaoCheckBindListener != null) {
                            miaoCheckBindListener.onCheckBindRespone(status1);
                        }
                        break;

                    //血糖上传返回
                    case 10009:
                        // The glucose upload result is acknowledged with no callback; upload tags
                        // without any case here, such as 10018 or 10022, likewise end silently on
                        // success.
                        break;

                    case 10011:
                        //血压
                        MiaoQueryApiDataListener miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            // Each history case parses "data" into its concrete bean class and
                            // sorts ascending by measure_time before handing the list back with
                            // its DataTypeEnum.
                            ArrayList<BloodPressureBean> bp = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<BloodPressureBeanImpl>>() {
                            }.getType());

                            Collections.sort(bp, new Comparator<BloodPressureBean>() {
                                @Override

                                public int compare(BloodPressureBean o1, BloodPressureBean o2) {
                                    // The times are compared as decimal strings, so the order
                                    // matches numeric order when the values have the same number
                                    // of digits, as 13-digit millisecond times do: 1700000000000
                                    // sorts before 1700000005000. The "" + prefix turns a null
                                    // value into the string "null" instead of throwing.
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });
                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_BLOOD_PRESSURE, bp);
                        }
                        break;
                    case 10010:
                        //血糖处理
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<BloodGlucoseBean> bg = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<BloodGlucoseBeanImpl>>() {
                            }.getType());

                            Collections.sort(bg, new Comparator<BloodGlucoseBean>() {
                                @Override
                                public int compare(BloodGlucoseBean o1, BloodGlucoseBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());

                                }
                            });

                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_BLOOD_GLUCOSE, bg);
                        }

                        break;

                    case 10024:
                        //血氧处理
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<Spo2Bean> spo2s = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<SPO2BeanImpl>>() {
                            }.getType());
                            Collections.sort(spo2s, new Comparator<Spo2Bean>() {
                                @Override
                                public int compare(Spo2Bean o1, Spo2Bean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());

                                }
                            });
                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_SPO2, spo2s);
                        }
                        break;

                    case 10039://分页
                        MiaoQueryApiHeartDataListener miaoQueryApiHeartDataListener = (MiaoQueryApiHeartDataListener) object;
                        if (miaoQueryApiHeartDataListener != null) {
                            JSONObject getH = object1.getJSONObject("data");

                            // Without an inner "data" array, this listener gets no callback at
                            // all, unlike the 10021 case, which sends an empty list.
                            if (getH.has("data")) {
                                HeartListBeanImpl heartListBeen = gson.fromJson(String.valueOf(getH), HeartListBeanImpl.class);

                                miaoQueryApiHeartDataListener.onApiDataResponse(heartListBeen);
                            }
                        }

                        break;

                    case 10021:
                        //心率处理
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            // The heart history arrives as an object that wraps the list under its
                            // own "data" key. When that key is missing, an empty list is
                            // delivered, so the caller always hears back on a 200 status.
                            JSONObject getH = object1.getJSONObject("data");

                            if (getH.has("data")) {
                                ArrayList<HeartBean> heartBeen = gson.fromJson(getH.getJSONArray("data").toString(), new TypeToken<List<HeartBeanImpl>>() {
                                }.getType());

                                Collections.sort(heartBeen, new Comparator<HeartBean>() {
                                    @Override
                                    public int compare(HeartBean o1, HeartBean o2) {
                                        return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                    }
                                });

                                miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_HEART, heartBeen);
                            } else {
                                ArrayList<HeartBean> heartBeen = new ArrayList<>();
                                miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_HEART, heartBeen);
                            }
                        }
                        break;

                    case 10017:
                        //运动处理
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<SportBean> sportBeen = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<SportBeanImpl>>() {
                            }.getType());

                            Collections.sort(sportBeen, new Comparator<SportBean>() {
                                @Override
                                public int compare(SportBean o1, SportBean o2) {
                                    // Sport entries sort by their date_time string and call
                                    // compareTo on it directly. A null date_time throws, which
                                    // sends the whole response to the failure path.
                                    return o1.getDate_time().compareTo(o2.getDate_time());
                                }
                            });

                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_SPORT, sportBeen);
                        }
                        break;

                    case 10015:
                        //体温
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<TemperatureBean> temperatureBeen = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<TemperatureBeanImpl>>() {
                            }.getType());

                            Collections.sort(temperatureBeen, new Comparator<TemperatureBean>() {
                                @Override
                                public int compare(TemperatureBean o1, TemperatureBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });

                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_TEMPERATURE, temperatureBeen);
                        }
                        break;

                    case 10013:
                        //秤
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<SlimmingBean> slimmingBeen = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<SlimmingBeanImpl>>() {
                            }.getType());
                            Collections.sort(slimmingBeen, new Comparator<SlimmingBean>() {
                                @Override
                                public int compare(SlimmingBean o1, SlimmingBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });

                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_SLIMMING, slimmingBeen);
                        }
                        break;
                    case 10019:
                        //睡眠
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<SleepBean> sleepBeen = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<SleepBeanImpl>>() {
                            }.getType());

                            Collections.sort(sleepBeen, new Comparator<SleepBean>() {
                                @Override
                                public int compare(SleepBean o1, SleepBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });

                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_SLEEP, sleepBeen);

                        }
                        break;


                    case 10046:
                        //返回胎心仪数据
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            // Same wrapped shape as the heart history. A missing inner list gives
                            // an empty list typed as HeartBean but tagged DATA_FETAL_HR.
                            JSONObject getH = object1.getJSONObject("data");
                            if (getH.has("data")) {
                                ArrayList<FetalHeartBean> fetalHeartBeen = gson.fromJson(getH.getJSONArray("data").toString(), new TypeToken<List<FetalBeanImpl>>() {
                                }.getType());
                                Collections.sort(fetalHeartBeen, new Comparator<FetalHeartBean>() {
                                    @Override
                                    public int compare(FetalHeartBean o1, FetalHeartBean o2) {
                                        return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                    }
                                });
                                miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_FETAL_HR, fetalHeartBeen);

                            } else {
                                ArrayList<HeartBean> heartBeen = new ArrayList<>();
                                miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_FETAL_HR, heartBeen);
                            }


                        }
                        break;
                    case 10042:
                        //睡眠专业版
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<SleepProBean> sleepProBeen = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<SleepBeanProImpl>>() {
                            }.getType());

                            Collections.sort(sleepProBeen, new Comparator<SleepProBean>() {
                                @Override
                                public int compare(SleepProBean o1, SleepProBean o2) {
                                    // Professional sleep records have no measure_time sort key
                                    // here and are ordered by date_time; "" + maps a null date to
                                    // "null" instead of throwing.
                                    return ("" + o1.getDate_time()).compareTo("" + o2.getDate_time());
                                }
                            });

                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_SLEEP_PRO, sleepProBeen);

                        }
                        break;

                    case 10044:
                        //尿常规
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<UrinalysisBean> urinalysisBeen = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<UrinalysisBeanImpl>>() {
                            }.getType());

                            Collections.sort(urinalysisBeen, new Comparator<UrinalysisBean>() {
                                @Override
                                public int compare(UrinalysisBean o1, UrinalysisBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });

                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_URINALYSIS, urinalysisBeen);

                        }
                        break;

                    case 10049:
                        //心电
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<ECGBean> ecgBeen = gson.fromJson(object1.getJSONArray("data").toString(), new TypeToken<List<ECGBeanImpl>>() {
                            }.getType());

                            Collections.sort(ecgBeen, new Comparator<ECGBean>() {
                                @Override
                                public int compare(ECGBean o1, ECGBean o2) {
                                    // ECG records are ordered by begin_time, not by measure_time.
                                    return ("" + o1.getBegin_time()).compareTo("" + o2.getBegin_time());
                                }
                            });

                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_ECG_DATA, ecgBeen);
                        }
                        break;

                    case 10051:
                        //血脂
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                        if (miaoQueryApiDataListener != null) {
                            // Blood lipid data is nested one level deeper, under data.data, unlike
                            // the other history cases, which read data directly.
                            ArrayList<BTBean> btBeen = gson.fromJson(object1.getJSONObject("data").getJSONArray("data").toString(), new TypeToken<List<BTBeanImpl>>() {
                            }.getType());

                            Collections.sort(btBeen, new Comparator<BTBean>() {
                                @Override
                                public int compare(BTBean o1, BTBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });

                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_BT_DATA, btBeen);
                        }
                        break;

                    // Merges every device's records into a single AllDeviceDataBeanImpl. Each
                    // device entry supplies device_sn, device_no and data_source, which are copied
                    // onto each item, and each item's functional_id selects the bean. Parsing runs
                    // even when no listener was passed, because the listener null check comes only
                    // at the end.
                    case 10025:
                        miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;

                        JSONArray allDatas = object1.getJSONArray("data");
                        AllDeviceDataBeanImpl allDeviceDataBean = new AllDeviceDataBeanImpl();
                        allDeviceDataBean.init();

                        for (int j = 0; j < allDatas.length(); j++) {
                            JSONObject data1 = allDatas.optJSONObject(j);
                            // optJSONArray returns null when a device entry has no "data" array,
                            // and the length() call below then throws, sending the whole response
                            // to the failure path.
                            JSONArray dataOfDevice = data1.optJSONArray("data");
                            //1运动，2睡眠，3血压，4血糖，5体温，7体脂，8心跳，9血氧；3、9都有心率
                            String device_sn = data1.optString("device_sn");
                            // This variable holds the device number, despite its name, and is
                            // stored with setDevice_no.
                            String device_type = data1.optString("device_no");
                            String data_source = data1.optString("data_source");
                            for (int i = 0; i < dataOfDevice.length(); i++) {
                                JSONObject dataItem = dataOfDevice.optJSONObject(i);
                                if (dataItem == null) continue;
                                int functional_id = dataItem.optInt("functional_id");
                                SportBeanImpl sport;
                                SleepBeanImpl sleepBean;
                                BloodPressureBeanImpl bloodPressureBean;
                                HeartBeanImpl heartBean;
                                SPO2BeanImpl SPO2Bean;
                                BloodGlucoseBeanImpl bloodGlucoseBean;
                                TemperatureBeanImpl temperatureBean;
                                SlimmingBeanImpl slimmingBean;
                                // Ids without a case, such as 6, are skipped without any error.
                                // Ids 3 and 9 each add two beans: the main record plus a
                                // HeartBeanImpl built from the same item's heart_rate.
                                switch (functional_id) {
                                    case 1:
                                        sport = new SportBeanImpl();
                                        sport.setCalories(dataItem.optDouble("calories"));
                                        sport.setDistance(dataItem.optDouble("distance"));
                                        sport.setDate_time(dataItem.optString("date_time"));
                                        sport.setSteps(dataItem.optInt("steps"));
                                        sport.setData_source(data_source);
                                        sport.setDevice_sn(device_sn);
                                        sport.setDevice_no(device_type);
                                        allDeviceDataBean.addSport(sport);
                                        break;
                                    case 2:
                                        sleepBean = new SleepBeanImpl();
                                        sleepBean.setData_source(data_source);
                                        sleepBean.setDate_time(dataItem.optString("date_time"));
                                        sleepBean.setDuration(dataItem.optInt("duration"));
                                        sleepBean.setEffect_duration(dataItem.optInt("effect_duration"));
                                        sleepBean.setMeasure_time(dataItem.optLong("measure_time"));
                                        sleepBean.setDevice_sn(device_sn);
                                        sleepBean.setDevice_no(device_type);
                                        allDeviceDataBean.addSleep(sleepBean);
                                        break;
                                    case 3:
                                        bloodPressureBean = new BloodPressureBeanImpl();
                                        bloodPressureBean.setData_source(data_source);
                                        bloodPressureBean.setMeasure_time(dataItem.optLong("measure_time"));
                                        bloodPressureBean.setHigh_press(dataItem.optInt("high_press"));
                                        bloodPressureBean.setLow_press(dataItem.optInt("low_press"));
                                        bloodPressureBean.setHeart_rate(dataItem.optInt("heart_rate"));
                                        bloodPressureBean.setDevice_sn(device_sn);
                                        bloodPressureBean.setDevice_no(device_type);
                                        allDeviceDataBean.addBlood_press(bloodPressureBean);

                                        heartBean = new HeartBeanImpl();
                                        heartBean.setData_source(data_source);
                                        heartBean.setMeasure_time(dataItem.optLong("measure_time"));
                                        heartBean.setHeart_rate(dataItem.optInt("heart_rate"));
                                        heartBean.setDevice_sn(device_sn);
                                        heartBean.setDevice_no(device_type);
                                        allDeviceDataBean.addHeart(heartBean);
                                        break;
                                    case 4:
                                        bloodGlucoseBean = new BloodGlucoseBeanImpl();
                                        bloodGlucoseBean.setData_source(data_source);
                                        bloodGlucoseBean.setMeasure_time(dataItem.optLong("measure_time"));
                                        try {
                                            // Numbers that arrive as strings are parsed with
                                            // Float.parseFloat. A missing key yields "", which
                                            // throws NumberFormatException and leaves the bean's
                                            // default value in place.
                                            bloodGlucoseBean.setGlucose_value(Float.parseFloat(dataItem.optString("glucose_value")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        bloodGlucoseBean.setLevel(dataItem.optInt("level"));
                                        bloodGlucoseBean.setDevice_sn(device_sn);
                                        bloodGlucoseBean.setDevice_no(device_type);
                                        allDeviceDataBean.addBlood_glcose(bloodGlucoseBean);
                                        break;
                                    case 5:
                                        temperatureBean = new TemperatureBeanImpl();
                                        temperatureBean.setData_source(data_source);
                                        temperatureBean.setMeasure_time(dataItem.optLong("measure_time"));
                                        try {
                                            temperatureBean.setTemperature(Float.parseFloat(dataItem.optString("temperature")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        temperatureBean.setLevel(dataItem.optInt("level"));
                                        temperatureBean.setDevice_sn(device_sn);
                                        temperatureBean.setDevice_no(device_type);
                                        allDeviceDataBean.addTtemperatureBean(temperatureBean);
                                        break;
                                    case 7:
                                        slimmingBean = new SlimmingBeanImpl();
                                        slimmingBean.setData_source(data_source);
                                        slimmingBean.setMeasure_time(dataItem.optLong("measure_time"));
                                        // All six parses share one try block, so the first bad
                                        // value stops the rest. For example, if "fat_ratio" fails,
                                        // bmi and bone_mass are set but muscle, moisture and
                                        // metabolism keep their defaults. fat_scale and weight are
                                        // set after the block either way.
                                        try {
                                            slimmingBean.setBmi(Float.parseFloat(dataItem.optString("bmi")));
                                            slimmingBean.setBone_mass(Float.parseFloat(dataItem.optString("bone_mass")));
                                            slimmingBean.setFat_ratio(Float.parseFloat(dataItem.optString("fat_ratio")));
                                            slimmingBean.setMuscle(Float.parseFloat(dataItem.optString("muscle")));
                                            slimmingBean.setMoisture(Float.parseFloat(dataItem.optString("moisture")));
                                            slimmingBean.setMetabolism(Float.parseFloat(dataItem.optString("metabolism")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        slimmingBean.setFat_scale(dataItem.optInt("fat_scale"));
                                        slimmingBean.setWeight(dataItem.optDouble("weight"));
                                        slimmingBean.setDevice_sn(device_sn);
                                        slimmingBean.setDevice_no(device_type);
                                        allDeviceDataBean.addSlimming(slimmingBean);
                                        break;

                                    case 8:
                                        heartBean = new HeartBeanImpl();
                                        heartBean.setData_source(data_source);
                                        heartBean.setMeasure_time(dataItem.optLong("measure_time"));
                                        // Heartbeat items (id 8) carry the rate under the "heart"
                                        // key, unlike ids 3 and 9, which use "heart_rate".
                                        heartBean.setHeart_rate(dataItem.optInt("heart"));
                                        heartBean.setDevice_sn(device_sn);
                                        heartBean.setDevice_no(device_type);
                                        allDeviceDataBean.addHeart(heartBean);
                                        break;
                                    case 9:
                                        SPO2Bean = new SPO2BeanImpl();
                                        SPO2Bean.setData_source(data_source);
                                        SPO2Bean.setMeasure_time(dataItem.optLong("measure_time"));
                                        SPO2Bean.setHeart_rate(dataItem.optInt("heart_rate"));
                                        SPO2Bean.setBlood_oxygen(dataItem.optInt("blood_oxygen"));
                                        SPO2Bean.setDevice_sn(device_sn);
                                        SPO2Bean.setDevice_no(device_type);
                                        allDeviceDataBean.addSpo2(SPO2Bean);


                                        heartBean = new HeartBeanImpl();
                                        heartBean.setData_source(data_source);
                                        heartBean.setMeasure_time(dataItem.optLong("measure_time"));
                                        heartBean.setHeart_rate(dataItem.optInt("heart_rate"));
                                        heartBean.setDevice_sn(device_sn);
                                        heartBean.setDevice_no(device_type);
                                        allDeviceDataBean.addHeart(heartBean);
                                        break;
                                }
                            }
                        }


                        if (miaoQueryApiDataListener != null) {
                            // The merged bean is delivered as the only element of a list, so
                            // callers read index 0 for DATA_ALL.
                            ArrayList allDeviceDataBeen = new ArrayList<>();
                            allDeviceDataBeen.add(allDeviceDataBean);
                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_ALL, allDeviceDataBeen);
                        }
                        break;

                    case 10038:

                        status1 = object1.getJSONObject("data").getInt("summary_rst");
                        if (object == null) {
                            return;
                        }
                        MiaoUnBindAllListener miaoUnbindAllListener = (MiaoUnBindAllListener) object;
                        if (miaoUnbindAllListener != null) {
                            miaoUnbindAllListener.onUnBindResponse(status1);

                        }
                        break;

                }

            } else {

                // A non-200 status is passed to the failure handler as the error code, with the
                // server's "msg" as the text.
                onHttpResponseFail(tag, retryCount, status, object1.getString("msg"), object);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // The reported text is "http:" plus the line number of this statement, a colon, and
            // the exception's toString, which lets callers see that parsing failed inside this
            // method.
            onHttpResponseFail(tag, retryCount, 2, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), object);
        }

    }

    /**
     * Routes a failure to the listener that started the request. Init, register, bind, unbind and
     * user-device-list failures go to the listener stored in a field. Catalog, check, unbind-all
     * and data-source failures go to the listener carried as `object`, which returns silently when
     * it is null. All remaining tags fall into the history switch below.
     */
    @Override
    public void onHttpResponseFail(int tag, int retryCount, int errorCode, String err, Object object) {

        if (10001 == tag) {
            // Called without a null check, matching the success path, so initWithAppid must have
            // been given a listener.
            miaoInitListener.onError(errorCode, err);
            return;
        } else if (10002 == tag) {
            if (miaoRegisterListener != null) {
                miaoRegisterListener.onError(errorCode, err);
            }
            return;
        } else if (10003 == tag) {
            if (object == null) {
                return;
            }
            MiaoDeviceTypeListener miaoFeviceTypeListener = (MiaoDeviceTypeListener) object;
            if (miaoFeviceTypeListener != null) {
                miaoFeviceTypeListener.onError(errorCode, err);
            }
            return;
        } else if (10004 == tag) {
            if (object == null) {
                return;
            }
            MiaoDeviceListListener deviceListListener = (MiaoDeviceListListener) object;
            if (null != deviceListListener) {
                deviceListListener.onError(errorCode, err);

            }
            return;

        } else if (10026 == tag) {
            if (object == null) {
                return;
            }
            MiaoDeviceListListener deviceListListener = (MiaoDeviceListListener) object;
            if (null != deviceListListener) {
                deviceListListener.onError(errorCode, err);

            }
            return;

        } else if (10040 == tag) {
            if (object == null) {
                return;
            }
            MiaoDeviceDetailListener deviceDetailListener = (MiaoDeviceDetailListener) object;
            if (null != deviceDetailListener) {
                deviceDetailListener.onError(errorCode, err);

            }
            return;

        } else if (10005 == tag) {
            if (object == null) {
                return;
            }
            MiaoCheckBindListener miaoCheckBindListener = ((MiaoCheckBindListener) object);
            if (miaoCheckBindListener != null) {
                miaoCheckBindListener.onError(errorCode, err);
            }
            return;

        } else if (10007 == tag) {
            if (miaoBindListener != null) {
                miaoBindListener.onError(errorCode, err);

            }
            return;

        } else if (10008 == tag) {
            if (miaoUnBindListener != null) {
                miaoUnBindListener.onError(errorCode, err);

            }
            return;

        } else if (10006 == tag) {
            if (miaoUserDeviceListListener != null) {
                miaoUserDeviceListListener.onError(errorCode, err);

            }
            return;

        } else if (10038 == tag) {
            if (object == null) {
                return;
            }
            MiaoUnBindAllListener miaoUnbindAllListener = (MiaoUnBindAllListener) object;
            if (miaoUnbindAllListener != null) {
                miaoUnbindAllListener.onError(errorCode, err);

            }

        } else if (10047 == tag) {
            if (object == null) {
                return;
            }
            // The failure path for 10047 uses the callback object, while its success path uses the
            // miaoSetDataSourceListener field.
            MiaoSetDataSourceListener miaoSetDataSourceListener = (MiaoSetDataSourceListener) object;
            if (miaoSetDataSourceListener != null) {
                miaoSetDataSourceListener.onError(errorCode, err);
            }

        } else if (10009 == tag) {

        } else {
            // Tags 10046 and 10049 are not listed, so they reach the default case, which does the
            // same cast as the listed history tags. Upload tags such as 10018 or 10022 also land
            // in default, where their null object means no one is notified.
            switch (tag) {

                case 10010:
                case 10011:
                case 10015:
                case 10017:
                case 10019:
                case 10021:
                case 10024:
                case 10042:
                case 10044:
                case 10051:
                case 10013:
                    MiaoQueryApiDataListener miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                    if (miaoQueryApiDataListener != null) {
                        miaoQueryApiDataListener.onError(errorCode, err);
                    }
                    break;
                case 10039:
                    MiaoQueryApiHeartDataListener miaoQueryApiHeartDataListener = (MiaoQueryApiHeartDataListener) object;
                    if (miaoQueryApiHeartDataListener != null) {
                        miaoQueryApiHeartDataListener.onError(errorCode, err);
                    }
                    break;

                default:
                    miaoQueryApiDataListener = (MiaoQueryApiDataListener) object;
                    if (miaoQueryApiDataListener != null) {
                        miaoQueryApiDataListener.onError(errorCode, err);
                    }
                    break;
            }
        }

    }

    /**
     * Reads the stored app ID and secret and discards the values, then reads open_key and logs
     * only whether it is set, never the key itself. The method has no other effect.
     */
    private void initCountly(String openId) {
        context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("miao_open_app_id", "");
        context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("miao_open_secret", "");
        String openKey = context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("open_key", "");
        BleLog.i(TAG, "open_key===========" + (TextUtils.isEmpty(openKey) ? "empty" : "set"));
        TextUtils.isEmpty(openKey);
    }

    /**
     * Retry notifications from the network layer are accepted and ignored, so callers hear only
     * the final success or failure.
     */
    @Override
    public void onHttpResponseReTry(int tag, int retryCount, int retry, int errorCode) {

    }

    /**
     * Sends the batched heart readings in one POST with tag 10022. Each instance holds the device
     * fields of the reading that posted it, while the readings themselves come from the shared
     * heartData array at run time.
     */
    public class UploadHeart implements Runnable {

        NetPostParameter postParameter;

        HashMap<String, Object> params;

        public UploadHeart(NetPostParameter netPostParameter, HashMap<String, Object> params) {
            postParameter = netPostParameter;

            this.params = params;

        }

        @Override
        public void run() {

            postParameter.setTag(10022);
            postParameter.setUrl(Urls.ACTION_UPLOAD_H);
            // The current array object itself is placed in the body, not a copy; the reassignment
            // after sending means later readings go into a new array and leave the one being sent
            // unchanged.
            params.put("heart", heartData);

            postParameter.setParams(params);
            // The runnable is posted once per reading, so every run after the one that flushed a
            // batch finds an empty array and returns here without sending.
            if (heartData.length() == 0) {
                return;
            }
            Log.e("demo_user", "心跳数据上传");
            NetRequestManager.getInstance().requestUploadData(postParameter, null);
            heartData = new JSONArray();
        }
    }

    /**
     * Binder proxy to TodayStepService, assigned by the service connection made in initStepManager
     * on API 20 to 26. It is null before that connection completes, and on API levels where the
     * service is not used.
     */
    private ISportStepInterface iSportStepInterface;

    /**
     * Uploads every cached day from TodayStepService that has a non-zero count, with device fields
     * set to -1 and tag 10018. It also deletes cache entries dated before the current day
     * boundary. Exceptions, including a null binder or malformed JSON, are caught and printed, so
     * the upload simply stops.
     */
    public class UploadSport implements Runnable {
        @Override
        public void run() {
            BleLog.i("run===");
            //上传步数数据

            try {
                String todayStepData = iSportStepInterface.getTodaySportStepArray();
                JSONArray dataArray = new JSONArray(todayStepData);

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonObject = dataArray.getJSONObject(i);

                    long dateTime = jsonObject.optLong("sportDate");
                    BleLog.i("data dateTime===" + dateTime);


                    long currentDate = System.currentTimeMillis() / 1000;
                    // Rounds the current time in seconds down to the latest moment t at which t +
                    // 8 hours is a whole multiple of a day. Example: now = 1000000000 gives
                    // (1000028800 % 86400) = 35200, so the boundary is 999964800, and 999964800 +
                    // 28800 = 999993600 = 11574 × 86400.
                    long currentDayTime = currentDate - (currentDate + 8 * 3600) % (24 * 3600);
                    BleLog.i(TAG, "currentDayTime====" + currentDayTime);
                    // sportDate is in milliseconds, so it is divided by 1000 before it is compared
                    // with the boundary in seconds.
                    if (dateTime / 1000 < currentDayTime) {
                        BleLog.i(TAG, "删除记录====");
                        // The old entry is removed from the service cache, but its fields were
                        // already read into jsonObject, so it is still uploaded below on this pass
                        // and not on later ones.
                        iSportStepInterface.deleteCacheData(dateTime);
                    }

                    int steps = jsonObject.optInt("stepNum");

                    if (steps != 0) {
                        NetPostParameter netPostParameter = new NetPostParameter();

                        HashMap<String, Object> params = new HashMap<>();

                        netPostParameter.setOnHttpResponseListener(MiaoHealthImpl.this);
                        //设备类型
                        params.put("device_sn", -1);
                        //设备序列号
                        params.put("device_no", -1);
                        params.put("steps", steps);
                        // Distance is sent as the raw string from the cache here, whereas
                        // getCurrentSteps sends a computed double.
                        params.put("distance", jsonObject.optString("distance"));
                        params.put("date_time", jsonObject.optString("date_str"));

                        netPostParameter.setParams(params);
                        netPostParameter.setTag(10018);
                        netPostParameter.setUrl(Urls.ACTION_UPLOAD_SP);
                        NetRequestManager.getInstance().requestUploadData(netPostParameter, null);
                        BleLog.i(TAG, "requestUploadData====" + jsonObject.optString("date_str"));

                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
