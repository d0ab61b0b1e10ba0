/*
 * Bridges the singleton BleManager to the scan and connect listeners the app supplies. Each
 * request method first asks BleManager.initBleManager for an integer type for its request code and
 * hands user data or timing to it. It starts scanning, connecting or a heart-rate read only for
 * the two plugin types, and returns the type to the caller in every case. BleManager reports back
 * through the Observer callback as HashMaps keyed by "what", and these become listener calls.
 * Device readings arrive as JSON text and are parsed into a typed bean for each deviceType, while
 * blood-oxygen readings are also buffered so that an average can be sent when the link drops.
 */
package cn.jalvovio.core.lib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.model.BTBeanImpl;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.ECGBeanImpl;
import cn.jalvovio.core.lib.model.FetalBeanImpl;
import cn.jalvovio.core.lib.model.HeartBeanImpl;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.core.lib.model.UrinalysisBeanImpl;
import cn.jalvovio.core.lib.utils.Utils;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.model.BloodGlucoseBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Registers itself as an Observer of BleManager in init, so every event BleManager publishes
 * reaches update on the thread that calls notifyObservers.
 */
public class MiaoBleManager implements Observer {

    /**
     * Resolves to the runtime class name and is used only for the error log written when
     * deviceType is -1.
     */
    private final String TAG = getClass().getName();

    /**
     * The instance is created when BleManagerHolder is first touched, which happens inside
     * getInstance, and JVM class initialization runs that construction once.
     */
    private static class BleManagerHolder {
        private static MiaoBleManager instance = new MiaoBleManager();
    }

    //蓝牙接口
    public static final int BLE_TYPE_BLE_PLUGIN = 1;
    /**
     * Values returned by initBleManager. Only the plugin type on the line above and this one start
     * any Bluetooth action in the request methods, and every other value is just passed back to
     * the caller.
     */
    public static final int BLE_TYPE_BLE_PLUGIN_NOT_SUPPORT = 2;
    public static final int BLE_TYPE_API_QR_CODE = 3;
    public static final int BLE_TYPE_API_AUTH = 4;
    public static final int BLE_TYPE_SPECIAL_API_QR_CODE = 5;
    public static final int BLE_TYPE_NOT_SUPPORT = 0;
    public static final int BLE_TYPE_UNKNOWN = -1;

    //蓝牙回调
    public static final int WHAT_INT_BLUETOOTH_CONNECT_SUCCESS = 1;
    /**
     * These match the "what" entry of the maps BleManager hands to update; connect success, code
     * 1, sits on the line above.
     */
    public static final int WHAT_INT_BLUETOOTH_SERVICE_DISCOVERED = 2;
    public static final int WHAT_INT_BLUETOOTH_CONNECT_FAILURE = 3;
    public static final int WHAT_INT_BLUETOOTH_SCAN = 4;
    public static final int WHAT_INT_BLUETOOTH_CONNECT_STATIC = 5;
    public static final int WHAT_INT_BLUETOOTH_DATA = 6;
    public static final int WHAT_INT_BLUETOOTH_OPEN_STATIC = 7;
    public static final int WHAT_INT_BLUETOOTH_BIND = 8;
    public static final int WHAT_INT_BLUETOOTH_DEVICE_MSG = 9;


    public static final String BROADCAST_ACTION_BLE = "cn.funtlk.miao.action.ble";//蓝牙数据通用广播
    public static final String BROADCAST_ACTION_BLE_SPORT = "cn.funtlk.miao.action.ble.SPORT";//运动，计步数据单独广播
    public static final String BROADCAST_ACTION_BLE_TEMPERATURE = "cn.funtlk.miao.action.ble.TEMPERATURE";//体温数据单独广播
    public static final String BROADCAST_ACTION_BLE_BLOOD_PREES = "cn.funtlk.miao.action.ble.BLOOD_PREES";//血压数据单独广播
    public static final String BROADCAST_ACTION_BLE_BLOOD_GLUCOSE = "cn.funtlk.miao.action.ble.BLOOD_GLUCOSE";//血糖数据单独广播
    public static final String BROADCAST_ACTION_BLE_SLIMMING = "cn.funtlk.miao.action.ble.SLIMMING";//塑身数据单独广播
    public static final String BROADCAST_ACTION_BLE_SLEEP = "cn.funtlk.miao.action.ble.SLEEP";//睡眠数据单独广播

    /**
     * Set once in init from BleManager.getInstance, and every public method delegates to it.
     */
    private BleManager bleManagerInterface;

    /**
     * Only the listener from the latest scanBluetooth call receives scan and bind results, because
     * each call overwrites the previous one.
     */
    private MiaoScanBleListener miaoScanBleListener;
    /**
     * Replaced by each connectDevice or getHeartRate call; update sends status changes, device
     * messages and readings to this one listener.
     */
    private MiaoConnectBleListener miaoConnectBleListener;
    /**
     * Together with dataValueOld, remembers the last delivered payload and the listener it went
     * to, so that update can skip an identical repeat.
     */
    private MiaoConnectBleListener miaoConnectBleListenerOld;

    /**
     * Context from the first getInstance call, handed to initBleManager on every request.
     */
    private Context context;
    private String dataValueOld;

    /**
     * Set by the first blood-oxygen reading and cleared only when services are discovered; it
     * gates the averaged send on disconnect.
     */
    private boolean hasSpo2Data = false;

    /**
     * Holds at most the ten most recent blood-oxygen readings of the current connection, and the
     * oldest is dropped first.
     */
    private ArrayList<SPO2BeanImpl> spo2DataList = new ArrayList<>();

    /**
     * Private, so the holder's single instance is the only one that exists.
     */
    private MiaoBleManager() {

    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        bleManagerInterface = BleManager.getInstance();
        // From here on, BleManager events arrive in update; without this registration no listener
        // would ever be called.
        bleManagerInterface.addObserver(this);
    }


    /**
     * 获取实例
     *
     * @param context
     * @return
     */
    public static MiaoBleManager getInstance(Context context) {
        // Only the first call initialises, so the context given then is kept for the singleton's
        // lifetime and contexts passed later are ignored.
        if (bleManager == null) {
            bleManager = BleManagerHolder.instance;
            bleManager.init(context);
        }
        return bleManager;
    }

    /**
     * Stays null until the first getInstance call copies the holder instance into it.
     */
    private static MiaoBleManager bleManager;


    /**
     * @param requestCode
     * @param timeoutMillis
     * @param miaoScanBleListener
     * @return
     */
    public int scanBluetooth(int requestCode, long timeoutMillis, MiaoScanBleListener miaoScanBleListener) {
        // The listener is stored before the type check, so it replaces the old one even when no
        // scan is started.
        this.miaoScanBleListener = miaoScanBleListener;
        // initBleManager runs again on every request, with that request's code.
        int bleType = bleManagerInterface.initBleManager(context, requestCode);
        switch (bleType) {
            case BLE_TYPE_BLE_PLUGIN:
            case BLE_TYPE_BLE_PLUGIN_NOT_SUPPORT:
                // Types 1 and 2 both arrive here through the shared case, and falling into default
                // adds nothing because default only breaks.
                bleManagerInterface.scanBluetooth(timeoutMillis);
            default:

                break;
        }
        return bleType;
    }

    /**
     * 设备是否已经连接
     */
    public int checkDeviceConnect(int requestCode) {
        // Returns whatever BleManager reports for the code, with no mapping done here.
        return bleManagerInterface.checkDeviceConnect(requestCode);
    }


    /**
     * @param requestCode
     * @param address
     * @param map
     * @param time
     * @param _obj
     * @param setting
     * @param miaoConnectBleListener
     * @return
     */
    public int connectDevice(int requestCode, String address, HashMap map, int time, Activity _obj, View setting, MiaoConnectBleListener miaoConnectBleListener) {
        this.miaoConnectBleListener = miaoConnectBleListener;
        int bleType = bleManagerInterface.initBleManager(context, requestCode);
        // These defaults apply when map is null or lacks a key: sex 0, height 180, weight 60 and
        // age 20. Values in map must be Integer objects, or the int casts throw
        // ClassCastException.
        int sex = 0;
        String date = "1996-1-1";
        int height = 180;
        int age = 20;
        int weight = 60;
        if (null != map) {
            if (map.containsKey("sex"))
                sex = (int) map.get("sex");//0女1男

            // Any object is accepted as the birthday and turned into text by concatenation, so a
            // null entry becomes "null", which has no dash and leaves age at 20.
            if (map.containsKey("birthday"))
                date = "" + map.get("birthday");

            if (map.containsKey("height"))
                height = (int) map.get("height");

            if (map.containsKey("weight"))
                weight = (int) map.get("weight");

            // Age is the current calendar year minus the part before the first dash, and month and
            // day are ignored; with a first part of 1990, age is the current year minus 1990.
            // Fewer than three parts, or a first part that is not a number (printed and
            // swallowed), keep age at 20. When map is null this block is skipped and age stays 20,
            // even though date has a default.
            if (!TextUtils.isEmpty(date)) {
                // 计算年龄
                if (date.contains("-")) {
                    String[] dateArr = date.split("-");
                    if (dateArr != null && dateArr.length >= 3) {
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        try {
                            age = year - Integer.parseInt(dateArr[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        // User data and the time value are pushed for every returned type, before the type decides
        // whether a connection is attempted.
        bleManagerInterface.setUserData(sex, height, date, age, weight);
        bleManagerInterface.setTime(time);
        switch (bleType) {
            case BLE_TYPE_BLE_PLUGIN:
            case BLE_TYPE_BLE_PLUGIN_NOT_SUPPORT:
                // A connection is attempted only for the plugin types, and _obj and setting are
                // passed through unchanged.
                bleManagerInterface.connectDevice(address, _obj, setting);
            default:

                break;
        }


        return bleType;
    }

    /**
     * @param requestCode
     * @param address      设备连接地址
     * @param map
     * @param miaoConnectBleListener
     * @return
     */
    public int getHeartRate(int requestCode, String address, HashMap map, MiaoConnectBleListener miaoConnectBleListener) {
        // Replaces the listener and derives user data the same way as connectDevice, but makes no
        // setTime call.
        this.miaoConnectBleListener = miaoConnectBleListener;
        int bleType = bleManagerInterface.initBleManager(context, requestCode);
        int sex = 0;
        String date = "1996-1-1";
        int height = 180;
        int age = 20;
        int weight = 60;
        if (null != map) {
            if (map.containsKey("sex"))
                sex = (int) map.get("sex");

            if (map.containsKey("birthday"))
                date = "" + map.get("birthday");

            if (map.containsKey("height"))
                height = (int) map.get("height");

            if (map.containsKey("weight"))
                weight = (int) map.get("weight");

            if (!TextUtils.isEmpty(date)) {

                // 计算年龄
                if (date.contains("-")) {
                    String[] dateArr = date.split("-");
                    if (dateArr != null && dateArr.length >= 3) {
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        try {
                            age = year - Integer.parseInt(dateArr[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        bleManagerInterface.setUserData(sex, height, date, age, weight);


        switch (bleType) {
            case BLE_TYPE_BLE_PLUGIN:
            case BLE_TYPE_BLE_PLUGIN_NOT_SUPPORT:
                // The heart-rate read starts only for the plugin types.
                bleManagerInterface.getHeartRate(address);
            default:

                break;
        }


        return bleType;
    }

    /*
     * @param requestCode
     * @param _obj
     * @param setting
     * @return
     */
    public int initRuikangDevice(int requestCode, Activity _obj, View setting) {

        // Needs no listener and no user data: it only initialises BleManager and, for the plugin
        // types, forwards the activity and the view.
        int bleType = bleManagerInterface.initBleManager(context, requestCode);


        switch (bleType) {
            case BLE_TYPE_BLE_PLUGIN:
            case BLE_TYPE_BLE_PLUGIN_NOT_SUPPORT:
                bleManagerInterface.initRuikangDevice(_obj, setting);
            default:

                break;
        }


        return bleType;
    }

    /**
     * 停止扫描设备
     */
    public void stopScan() {
        // This method and the three below delegate directly, with no initBleManager call and no
        // type check, unlike the request methods.
        bleManagerInterface.stopScanBluetooth();
    }

    /**
     * 断开设备
     */
    public void disConnected() {
        bleManagerInterface.disConnected();
    }

    /**
     * 开始测量
     */
    public void startMeasure() {
        bleManagerInterface.startMeasure();
    }

    /**
     * 结束测量
     */
    public void stopMeasure() {
        bleManagerInterface.stopMeasure();
    }

    @Override
    public void update(Observable o, Object obj) {
        // Notifications from any other Observable are ignored. obj must be a HashMap whose "what"
        // value is an Integer, or the casts throw.
        if (!(o instanceof BleManager)) {
            return;
        }
        HashMap responseMap = (HashMap) obj;

        final int what = (int) responseMap.get("what");
        switch (what) {
            case WHAT_INT_BLUETOOTH_SCAN://扫描设备
                // For a scan, "result" maps each found device to a map holding "name" and "mac".
                // The list follows HashMap iteration order, so device order is not stable between
                // scans.
                responseMap = (HashMap) responseMap.get("result");
                ArrayList<HashMap<String, String>> list = new ArrayList<>();

                for (Object key : responseMap.keySet()) {
                    HashMap<String, String> item = new HashMap<>();
                    item.put("name", (String) ((HashMap) responseMap.get(key)).get("name"));
                    item.put("mac", (String) ((HashMap) responseMap.get(key)).get("mac"));
                    list.add(item);
                }

                if (null != miaoScanBleListener)
                    miaoScanBleListener.onScanbleResponse(list);
                break;
            case WHAT_INT_BLUETOOTH_BIND://绑定设备
                // A bind result carries a single id, used as both name and mac, so scan listeners
                // receive it as a one-item list shaped like a scan result.
                responseMap = (HashMap) responseMap.get("result");
                String id = (String) responseMap.get("id");
                ArrayList<HashMap<String, String>> listBind = new ArrayList<>();
                HashMap<String, String> itemBind = new HashMap<>();
                itemBind.put("name", id);
                itemBind.put("mac", id);
                listBind.add(itemBind);
                if (null != miaoScanBleListener)
                    miaoScanBleListener.onScanbleResponse(listBind);
                break;
            case WHAT_INT_BLUETOOTH_OPEN_STATIC://开启蓝牙返回结果
                boolean isOpen = (boolean) responseMap.get("isOpen");
                break;
            case WHAT_INT_BLUETOOTH_CONNECT_STATIC://连接状态改变
                boolean isConnected = (boolean) responseMap.get("isConnected");
                // Only a drop is reported. On a drop, any buffered blood-oxygen average is sent
                // before the interruption status, so listeners see that data first.
                if (!isConnected) {
                    checkSendSpo2Data();
                    if (null != miaoConnectBleListener)
                        miaoConnectBleListener.onBleStatusChange(WHAT_INT_BLUETOOTH_CONNECT_STATIC, "连接中断");
                }
                break;
            case WHAT_INT_BLUETOOTH_CONNECT_SUCCESS://连接成功
                if (null != miaoConnectBleListener)
                    miaoConnectBleListener.onBleStatusChange(WHAT_INT_BLUETOOTH_CONNECT_SUCCESS, "连接成功");
                break;
            case WHAT_INT_BLUETOOTH_CONNECT_FAILURE://连接失败
                if (null != miaoConnectBleListener)
                    miaoConnectBleListener.onBleStatusChange(WHAT_INT_BLUETOOTH_CONNECT_FAILURE, "连接失败");
                break;
            case WHAT_INT_BLUETOOTH_SERVICE_DISCOVERED://发现服务
                // Service discovery starts a fresh blood-oxygen session, so readings from an
                // earlier connection never enter the next average.
                spo2DataList.clear();
                hasSpo2Data = false;
                if (null != miaoConnectBleListener)
                    miaoConnectBleListener.onBleStatusChange(WHAT_INT_BLUETOOTH_SERVICE_DISCOVERED, "发现服务");
                break;
            case WHAT_INT_BLUETOOTH_DEVICE_MSG:
                if (null != miaoConnectBleListener) {
                    // code must be an Integer, while msg is forwarded as whatever object
                    // BleManager supplied.
                    int code = (int) responseMap.get("code");

                    Object result = responseMap.get("msg");
                    miaoConnectBleListener.onBleDeviceMsg(code, result);
                }
                break;
            case WHAT_INT_BLUETOOTH_DATA://蓝牙数据广播
                // Readings are parsed only when a connect listener is set; without one the event
                // is dropped and dataValueOld is left untouched.
                if (null != miaoConnectBleListener) {
                    String dataValue = (String) responseMap.get("dataValue");
                    int uuid = (int) responseMap.get("UUID_TYPE");
                    // Duplicate filter: a payload equal to the last one that arrives for the same
                    // listener is skipped, unless UUID_TYPE is -1, in which case it goes through.
                    // A different listener or any different text ends the match.
                    if (!TextUtils.isEmpty(dataValueOld) && dataValueOld.equals(dataValue) && miaoConnectBleListenerOld != null && miaoConnectBleListenerOld.equals(miaoConnectBleListener)) {
                        if (uuid != -1) return;
                    }
                    // Recorded before parsing, so a payload that then fails to parse still counts
                    // as the last one, and an identical retry with UUID_TYPE other than -1 is
                    // skipped.
                    dataValueOld = dataValue;
                    miaoConnectBleListenerOld = miaoConnectBleListener;
                    try {
                        // Text that is not valid JSON throws here and ends in the catch as
                        // onError(0, ...). deviceType reads as 0 when absent, which matches no
                        // branch and produces no callback.
                        JSONObject json = new JSONObject(dataValue);
                        int deviceType = json.optInt("deviceType");
                        Log.e("niujunjie", "deviceType:" + deviceType);
                        if (deviceType == 1) {// 手环
                            //运动，计步
                            Log.e("niujunjie", "deviceType:" + deviceType);
                            // Step data are dated by the phone's current day, formatted from the
                            // current millis, not by any time in the payload.
                            String values = String.valueOf(System.currentTimeMillis());
                            SportBeanImpl calorimeterBean = new SportBeanImpl();
                            calorimeterBean.setSteps(json.optInt("step", 0));
                            calorimeterBean.setCalories(json.optDouble("calorie", 0));
                            calorimeterBean.setDistance(json.optDouble("dist", 0));
                            calorimeterBean.setDate_time(Utils.getTime(values, "yyyy-MM-dd"));
                            if (null != miaoConnectBleListener) {
                                miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_SPORT, calorimeterBean);
                            }
                        } else if (deviceType == 2) {
                            //睡眠
                            int takeOff = 0;
                            SleepBeanImpl sleepBean = new SleepBeanImpl();
                            int deepSleep = json.optInt("deepSleep", 0);
                            int lightSleep = json.optInt("lightSleep", 0);
                            int effectDuration = json.optInt("effectDuration", 0);
                            int duration = json.optInt("duration", 0);
                            takeOff = json.optInt("takeOff", 0);
                            // optString gives an empty string for a missing key, so start and end
                            // can be empty in this branch, unlike the Pro branch, which
                            // substitutes "0".
                            String startAt = json.optString("start_at");//睡眠开始时间
                            String endAt = json.optString("end_at"); //睡眠结束时间
                            sleepBean.setEffect_duration(effectDuration);
                            sleepBean.setDuration(duration);
                            sleepBean.setDeep_time(deepSleep);
                            sleepBean.setLight_time(lightSleep);
                            sleepBean.setStart_at(startAt);
                            sleepBean.setEnd_at(endAt);
                            sleepBean.setDate_time(Utils.getTime(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd"));
                            // startMinutes is stored as the measure time as read, and is 0 when
                            // missing.
                            sleepBean.setMeasure_time(json.optLong("startMinutes"));
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_SLEEP, sleepBean);
                        } else if (deviceType == 3) {//血压计
                            //血压
                            int high_press = json.optInt("gaoya", 0);
                            int low_press = json.optInt("diya", 0);
                            int heart_rate = json.optInt("xinlv", 0);
                            // Blood-pressure values are 0 when missing, and the measure time is
                            // the moment of parsing.
                            BloodPressureBeanImpl bloodPressureBean = new BloodPressureBeanImpl();
                            bloodPressureBean.setHigh_press(high_press);
                            bloodPressureBean.setLow_press(low_press);
                            bloodPressureBean.setHeart_rate(heart_rate);
                            bloodPressureBean.setMeasure_time(System.currentTimeMillis());
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_BLOOD_PRESSURE, bloodPressureBean);
                        } else if (deviceType == 4) {//血糖
                            //血糖
                            float glucoseValue = (float) json.optDouble("glucoseValue");
                            // optDouble without a default gives NaN for a missing or non-numeric
                            // value, and NaN < 1000 is false. Such payloads, like values of 1000
                            // or more, therefore produce neither a reading nor an error.
                            if (glucoseValue < 1000) {
                                BloodGlucoseBean bloodGlucoseBean = new BloodGlucoseBeanImpl();
                                bloodGlucoseBean.setGlucose_value(glucoseValue);
                                bloodGlucoseBean.setMeasure_time(System.currentTimeMillis());
                                // Part of day is derived from the current time by
                                // Utils.getPartOfDay, not from the payload.
                                bloodGlucoseBean.setPart_of_day(Utils.getPartOfDay(System.currentTimeMillis()));
                                miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_BLOOD_GLUCOSE, bloodGlucoseBean);
                            }
                        } else if (deviceType == 5) {//体温
                            //体温
                            double temperature = json.optDouble("temperature", 0);
                            TemperatureBeanImpl temperatureBeanImpl = new TemperatureBeanImpl();
                            temperatureBeanImpl.setTemperature((float) temperature);
                            temperatureBeanImpl.setMeasure_time(System.currentTimeMillis());
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_TEMPERATURE, temperatureBeanImpl);
                        } else if (deviceType == 7) {
                            //塑身
                            int operationType = json.optInt("operationType", -1);
                            // operationType is -1 when absent. Only 0, 1 and 2 produce a reading,
                            // and every other value is dropped without a callback.
                            if (operationType == 0 || operationType == 1 || operationType == 2) {
                                double bone = json.optDouble("bone", 0);//骨量
                                double inFat = json.optDouble("inFat", 0);//内脏脂肪
                                // The reported body-fat value is raised by one before storage: 20
                                // becomes a fat scale of 21, and a missing value gives 1.
                                int bodyFat = json.optInt("bodyFat", 0) + 1;//体脂
                                double water = json.optDouble("water", 0);//水分率
                                double weight = json.optDouble("weight", 0);//体重
                                double muscle = json.optDouble("muscle", 0);//肌肉
                                double bmr = json.optDouble("bmr", 0);//基础代谢
                                double bmi = json.optDouble("bmi", 0);//bmi
                                SlimmingBeanImpl slimmingBeanImpl = new SlimmingBeanImpl();
                                slimmingBeanImpl.setBone_mass((float) bone);
                                // inFat is stored through setFat_ratio, while the incremented
                                // bodyFat goes through setFat_scale.
                                slimmingBeanImpl.setFat_ratio((float) inFat);
                                slimmingBeanImpl.setFat_scale(bodyFat);

                                // operationType is forwarded so the listener can tell which of the
                                // three accepted kinds this reading is.
                                slimmingBeanImpl.setOperationType(operationType);
                                slimmingBeanImpl.setMoisture((float) water);
                                DecimalFormat decimalFormat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));// 格式化小数 不足的补0
                                // The weight is rounded to two decimals by going through text. For
                                // example, 60.456 becomes "60.46" and then 60.46. DecimalFormat
                                // always uses a dot as decimal separator, and a parse failure here
                                // ends in the catch.
                                double parseDouble = Double.parseDouble(decimalFormat.format(weight));
                                slimmingBeanImpl.setWeight(parseDouble);
                                slimmingBeanImpl.setMuscle((float) muscle);
                                slimmingBeanImpl.setMetabolism((float) bmr);
                                slimmingBeanImpl.setBmi((float) bmi);
                                slimmingBeanImpl.setMeasure_time(System.currentTimeMillis());
                                miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_SLIMMING, slimmingBeanImpl);
                            }

                        } else if (deviceType == 8) {
                            //心率
                            int heartRate = json.optInt("HeartRate");
                            // Keys are case-sensitive: this branch reads "HeartRate" while the
                            // blood-oxygen branch reads "heartRate", and missing values become 0.
                            int breath_times = json.optInt("breath_times");
                            HeartBeanImpl heartBeanImpl = new HeartBeanImpl();
                            heartBeanImpl.setHeart_rate(heartRate);
                            heartBeanImpl.setBreath_times(breath_times);
                            heartBeanImpl.setMeasure_time(System.currentTimeMillis());
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_HEART, heartBeanImpl);
                        } else if (deviceType == 9) {
                            //血氧饱和度
                            hasSpo2Data = true;
                            int spO2 = json.optInt("spO2");
                            int heartRate = json.optInt("heartRate");
                            SPO2BeanImpl spO2Bean = new SPO2BeanImpl();
                            spO2Bean.setBlood_oxygen(spO2);
                            spO2Bean.setHeart_rate(heartRate);
                            spO2Bean.setMeasure_time(System.currentTimeMillis());
                            spo2DataList.add(spO2Bean);
                            // Window of ten: the eleventh reading evicts the first, so the average
                            // covers only the latest ten.
                            if (spo2DataList.size() > 10) {
                                spo2DataList.remove(0);
                            }
                            // Each reading is also sent at once as DATA_SPO2; the average follows
                            // later as SEND_DATA_SPO2.
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_SPO2, spO2Bean);
                        } else if (deviceType == 10) {
                            //尿分析
                            UrinalysisBeanImpl urinalysisBean = new UrinalysisBeanImpl();
                            // Only a measure time is set, and no field of the payload is copied
                            // into the urinalysis bean.
                            urinalysisBean.setMeasure_time(System.currentTimeMillis());
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_URINALYSIS, urinalysisBean);
                        } else if (deviceType == 11) {
                            //睡眠Pro
                            int deepSleep = json.optInt("deepSleep", 0);
                            int deepPercent = json.optInt("deep_percent", 0); //睡眠深睡的百分比
                            int lightSleep = json.optInt("lightSleep", 0);
                            int lightPercent = json.optInt("light_percent", 0); //睡眠浅睡的百分比
                            int effectDuration = json.optInt("effectDuration", 0);
                            int duration = json.optInt("duration", 0);
                            int awakeDuration = json.optInt("awake_duration", 0); //醒着的总时间
                            int awakePercent = json.optInt("awake_percent", 0); //醒着的总时间百分比
                            int moderateDuration = json.optInt("moderate_duration", 0); //适中的总时间
                            int moderatePercent = json.optInt("moderate_percent", 0); //适中的总时间百分比
                            int avgHeartRate = json.optInt("avg_heart_rate", 0); //平均心率
                            int avgBreath = json.optInt("avg_breath", 0); //平均呼吸率
                            int apneaTimes = json.optInt("apnea_times", 0); //憋气次数
                            int apneaDuration = json.optInt("apnea_duration", 0); //憋气总时长
                            int movementTimes = json.optInt("movement_times", 0); //体动总次数
                            String startAt = json.optString("start_at");//睡眠开始时间
                            String endAt = json.optString("end_at"); //睡眠结束时间

                            // Empty start or end times become "0", so the Pro bean never carries
                            // empty strings for them.
                            if (TextUtils.isEmpty(startAt)) startAt = "0";
                            if (TextUtils.isEmpty(endAt)) endAt = "0";
                            SleepBeanProImpl sleepBeanPro = new SleepBeanProImpl();
                            sleepBeanPro.setEffect_duration(effectDuration);
                            sleepBeanPro.setDuration(duration);
                            sleepBeanPro.setDeep_duration(deepSleep);
                            sleepBeanPro.setDeep_percent(deepPercent);
                            sleepBeanPro.setLight_duration(lightSleep);
                            sleepBeanPro.setLight_percent(lightPercent);
                            sleepBeanPro.setStart_at(startAt);
                            sleepBeanPro.setEnd_at(endAt);
                            sleepBeanPro.setAwake_duration(awakeDuration);
                            sleepBeanPro.setAwake_percent(awakePercent);
                            sleepBeanPro.setModerate_duration(moderateDuration);
                            sleepBeanPro.setModerate_percent(moderatePercent);
                            sleepBeanPro.setAvg_heart_rate(avgHeartRate);
                            sleepBeanPro.setAvg_breath(avgBreath);
                            sleepBeanPro.setApnea_times(apneaTimes);
                            sleepBeanPro.setApnea_duration(apneaDuration);
                            sleepBeanPro.setMovement_times(movementTimes);
                            // date_time is the phone's current day, as in the plain sleep branch.
                            sleepBeanPro.setDate_time(Utils.getTime(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd"));
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_SLEEP_PRO, sleepBeanPro);

                        } else if (deviceType == 12) {
                            // The fetal heart rate is read from "fetal_hr" and is 0 when missing.
                            FetalBeanImpl fetalBeanImpl = new FetalBeanImpl();
                            // fetal_hr （胎心）
                            fetalBeanImpl.setHeart_rate(json.optInt("fetal_hr"));
                            fetalBeanImpl.setMeasure_time(System.currentTimeMillis());
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_FETAL_HR, fetalBeanImpl);
                        } else if (deviceType == 13) {//心电图
                            ECGBeanImpl ecgBeanImpl = new ECGBeanImpl();
                            // Age, gender, height and weight come from the payload, not from the
                            // user data given to connectDevice, and ecg_img is kept as a plain
                            // string.
                            ecgBeanImpl.setAge(json.optInt("age"));
                            ecgBeanImpl.setGender(json.optInt("gender"));
                            ecgBeanImpl.setHeight(json.optInt("height"));
                            ecgBeanImpl.setWeight(json.optInt("weight"));
                            ecgBeanImpl.setBegin_time(json.optLong("begin_time"));
                            ecgBeanImpl.setEnd_time(json.optLong("end_time"));
                            ecgBeanImpl.setAvg_hr(json.optInt("avg_hr"));
                            ecgBeanImpl.setEcg_img_url(json.optString("ecg_img"));
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_ECG_DATA, ecgBeanImpl);
                        } else if (deviceType == 14) {//血脂
                            BTBeanImpl ecgBeanImpl = new BTBeanImpl();
                            // A missing or non-numeric tc, hdl_c, ldl_c or tg makes
                            // Float.parseFloat throw, and the catch then reports onError instead
                            // of a partial reading.
                            float hdl_c1 = Float.parseFloat(json.optString("tc")) * 100;
                            float hdl_c2 = Float.parseFloat(json.optString("hdl_c")) * 100;
                            float hdl_c3 = Float.parseFloat(json.optString("ldl_c")) * 100;
                            float hdl_c4 = Float.parseFloat(json.optString("tg")) * 100;
                            hdl_c1 = hdl_c1 / 100;
                            hdl_c2 = hdl_c2 / 100;
                            hdl_c3 = hdl_c3 / 100;
                            hdl_c4 = hdl_c4 / 100;
                            ecgBeanImpl.setTc(hdl_c1);
                            ecgBeanImpl.setHdl_c(hdl_c2);
                            ecgBeanImpl.setLdl_c(hdl_c3);
                            ecgBeanImpl.setTg(hdl_c4);
                            // symbol feeds the tc flag, symbol1 the hdl_c flag and symbol2 the tg
                            // flag; ldl_c gets no flag here.
                            ecgBeanImpl.setTc_symbol(json.optInt("symbol"));
                            ecgBeanImpl.setTg_symbol(json.optInt("symbol2"));
                            ecgBeanImpl.setHdlc_symbol(json.optInt("symbol1"));
                            ecgBeanImpl.setMeasure_time(System.currentTimeMillis());
                            miaoConnectBleListener.onBleDataResponse(DataTypeEnum.DATA_BT_DATA, ecgBeanImpl);
                        } else if (deviceType == -1) {
                            // deviceType -1 is reported as a failure, while types with no branch,
                            // such as 6, are ignored without any callback.
                            Log.e(TAG, "onBleDataErr:deviceType=" + deviceType);
                            miaoConnectBleListener.onError(0, "获取数据失败");
                        }
                    } catch (Exception e) {
                        // Any exception from parsing, or from a listener callback inside the try,
                        // ends here, so a throwing listener also receives onError(0, ...).
                        e.printStackTrace();
                        miaoConnectBleListener.onError(0, "获取数据失败");
                    }
                }
                break;
            default:

                break;
        }
    }

    /**
     * Sends one averaged blood-oxygen reading from the buffered window, using integer division
     * that truncates: readings 97 and 98 give (97+98)/2 = 97. It is called only for a disconnect
     * event, and it leaves the buffer and the flag as they are; only service discovery clears
     * them.
     */
    private void checkSendSpo2Data() {
        if (hasSpo2Data) {
            // The size check keeps the divisions below from dividing by zero.
            if (spo2DataList.size() > 0) {
                int blood_oxygen = 0;
                int heart_rate = 0;
                for (SPO2BeanImpl spO2Bean : spo2DataList) {
                    blood_oxygen += spO2Bean.getBlood_oxygen();
                    heart_rate += spO2Bean.getHeart_rate();
                }
                SPO2BeanImpl spO2Bean = new SPO2BeanImpl();
                spO2Bean.setBlood_oxygen(blood_oxygen / spo2DataList.size());
                spO2Bean.setHeart_rate(heart_rate / spo2DataList.size());
                spO2Bean.setMeasure_time(System.currentTimeMillis());
                miaoConnectBleListener.onBleDataResponse(DataTypeEnum.SEND_DATA_SPO2, spO2Bean);
            }
        }
    }
}
