/*
 * Keeps one process-wide manager that owns at most one device handler, a DeviceInfo chosen by the
 * device type's name. The manager drives that handler through Bluetooth setup, scanning,
 * connecting and characteristic or descriptor reads and writes, and relays each outcome to
 * observers. initBleManager must run first: it checks low-energy support, registers an adapter and
 * ACL broadcast receiver, records whether the adapter is on, and creates or reuses the handler for
 * the requested type. Connect and scan requests made while the adapter is off are parked in
 * bleStatis and replayed by the receiver when the adapter turns on. Handlers report back through
 * the IDeviceCallback methods, which wrap values in a map tagged with a "what" code and push it
 * through Observable, while connectStatus keeps the latest code for checkDeviceConnect.
 */
package cn.jalvovio.core.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.bean.DeviceBean;
import cn.jalvovio.core.lib.bluetooth.bean.PersonBean;
import cn.jalvovio.core.lib.bluetooth.device.AgioSportInfo;
import cn.jalvovio.core.lib.bluetooth.device.AgioThermometerInfo;
import cn.jalvovio.core.lib.bluetooth.device.BJGlucoseInfo;
import cn.jalvovio.core.lib.bluetooth.device.BaolaiteBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.BaolaiteFetusSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.BaolaiteInfo;
import cn.jalvovio.core.lib.bluetooth.device.BaolaiteSPO2HInfo;
import cn.jalvovio.core.lib.bluetooth.device.BioLandBGInfo;
import cn.jalvovio.core.lib.bluetooth.device.BioLandBPInfoNew;
import cn.jalvovio.core.lib.bluetooth.device.BiolandA666GBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.BodayPlusSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.BodyMiniScaleInfo;
import cn.jalvovio.core.lib.bluetooth.device.BriririoThermometerSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.BriririoWeightSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.BraceletSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.CardioInfo;
import cn.jalvovio.core.lib.bluetooth.device.CarenovoGlucoseInfo;
import cn.jalvovio.core.lib.bluetooth.device.ComperFetusInfo;
import cn.jalvovio.core.lib.bluetooth.device.ComperPregnancyInfo;
import cn.jalvovio.core.lib.bluetooth.device.DeviceInfo;
import cn.jalvovio.core.lib.bluetooth.device.DiebetesPlusSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.DonghaLiteSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.DonghaSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.EzonSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.FeraceD3SdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.Filo2SportInfo;
import cn.jalvovio.core.lib.bluetooth.device.GuangjuThermometerInfo;
import cn.jalvovio.core.lib.bluetooth.device.HanYouThermometerInfo;
import cn.jalvovio.core.lib.bluetooth.device.HeKeSportInfo;
import cn.jalvovio.core.lib.bluetooth.device.HiBabyThermometerInfo;
import cn.jalvovio.core.lib.bluetooth.device.WellaRixPregnancySdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.WellaRixSlimmingInfo;
import cn.jalvovio.core.lib.bluetooth.device.KKBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.KangTaiSPO2HSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.KangTaiSdkInfoNew;
import cn.jalvovio.core.lib.bluetooth.device.KangkangBPWInfo;
import cn.jalvovio.core.lib.bluetooth.device.KidooSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.LakalaMeSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.LeYuThermometerInfo;
import cn.jalvovio.core.lib.bluetooth.device.LeYuThermometerInfo2;
import cn.jalvovio.core.lib.bluetooth.device.LinkTopSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.MCloudBodyFatSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.MCloudEarSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.MCloudPressureSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.MCloudThermometerSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.MIOSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.MOSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.MaiBoBoSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.MiScaleInfo;
import cn.jalvovio.core.lib.bluetooth.device.MuMuBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.MuMuLSBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.MyBodydkInfo;
import cn.jalvovio.core.lib.bluetooth.device.MyWearEcgInfo;
import cn.jalvovio.core.lib.bluetooth.device.OMLBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.OMLHBFInfo;
import cn.jalvovio.core.lib.bluetooth.device.RuiKangECGSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.SanNuoGlucoseInfo;
import cn.jalvovio.core.lib.bluetooth.device.SannuoBGSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.ShiXinBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.PelrerexRestOnSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.PelrerexSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.TTSHSdkInfo1;
import cn.jalvovio.core.lib.bluetooth.device.TTSHSdkInfo2;
import cn.jalvovio.core.lib.bluetooth.device.UbuntaSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.EvmeRoSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.WoLaiInfo;
import cn.jalvovio.core.lib.bluetooth.device.XiEnBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.XiMengBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.YOLSdkInfonew;
import cn.jalvovio.core.lib.bluetooth.device.YiAanGlucoseInfo;
import cn.jalvovio.core.lib.bluetooth.device.YiAanlBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.YuWellBPInfo;
import cn.jalvovio.core.lib.bluetooth.device.YuwellGlucoseInfo;
import cn.jalvovio.core.lib.bluetooth.device.YwkSPO2HSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.Zeetion91SportInfo;
import cn.jalvovio.core.lib.bluetooth.device.Zeetion95SportInfo;
import cn.jalvovio.core.lib.bluetooth.device.ZhaoGuanSPO2HSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.ZhenshiSportSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.ZhenshiWatchesSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.ZhiZiKeJiEDGSdkInfo;
import cn.jalvovio.core.lib.bluetooth.device.ZhiZiKeJiThermometerSdkInfo;
import cn.jalvovio.core.lib.bluetooth.exception.BleException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.lanya.open.YCBGSdkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * 蓝牙设备管理类
 * 根据设备类型创建对应的 DeviceInfo，负责扫描、连接与数据读写，
 * 并通过 Observable 将连接状态、扫描结果和测量数据通知给观察者（键 "what" 为消息类型）
 */

public class BleManager extends Observable implements IDeviceCallback {

    /**
     * These codes are sent under the "what" key of every observer map. connectStatus reuses the
     * same numbers, so checkDeviceConnect can return any of them. They are instance fields, so
     * callers read them through getInstance().
     */
    public final int WHAT_INT_BLUETOOTH_CONNECT_SUCCESS = 1;
    public final int WHAT_INT_BLUETOOTH_SERVICE_DISCOVERED = 2;
    public final int WHAT_INT_BLUETOOTH_CONNECT_FAILURE = 3;
    public final int WHAT_INT_BLUETOOTH_SCAN = 4;
    public final int WHAT_INT_BLUETOOTH_CONNECT_STATIC = 5;
    public final int WHAT_INT_BLUETOOTH_DATA = 6;
    public final int WHAT_INT_BLUETOOTH_OPEN_STATIC = 7;
    public final int WHAT_INT_BLUETOOTH_BIND = 8;
    public final int WHAT_INT_BLUETOOTH_DEVICE_MSG = 9;

    /**
     * 返回蓝牙未打开
     */
    public final int WHAT_INT_BLUETOOTH_OFF = -1;
    /**
     * 返回蓝牙打开
     */
    public final int WHAT_INT_BLUETOOTH_OPEN = 0;
    /**
     * 返回蓝牙正在连接
     */
    public final int WHAT_INT_BLUETOOTH_STARTCONNCET = 10;

    /**
     * 日志标签
     */
    public final String TAG = getClass().getName();
    /**
     * Created lazily by getInstance. Every caller shares this one instance, and with it one
     * current handler and one receiver registration.
     */
    private static BleManager bleManager;
    /**
     * Assigned from the application context in init and initBleManager. getDeviceInfo hands it to
     * every handler constructor it calls.
     */
    private static MMBluetooth mBluetooth;
    public static boolean initDongHa;
    /**
     * 当前连接状态，默认 -2 表示未设置连接
     */
    private static int connectStatus = -2;
    /**
     * Holds the last context given to init or initBleManager. checkBLE, receiver registration and
     * the handler constructors all read it.
     */
    private Context context;
    /**
     * The single active handler. It is null until a known type is initialised and null again after
     * disConnected. Most forwarding methods below check it first; the MAC-taking connectDevice and
     * getHeartRate and initRuikangDevice do not.
     */
    private DeviceInfo deviceInfo;
    /**
     * The type id the handler was built for. disConnected leaves it in place, so
     * checkDeviceConnect still matches this type. initBleManager still rebuilds the handler,
     * because deviceInfo is then null.
     */
    private int deviceType;
    /**
     * A profile kept across device switches. setUserData fills it, and both init paths hand it to
     * the handler they return.
     */
    private PersonBean personBean = new PersonBean();
    /**
     * 判断蓝牙状态
     * 1表示蓝牙打开
     * 2表示蓝牙未开
     * 3表示蓝牙未开时请求了连接，开启后自动连接
     * 4表示蓝牙未开时请求了扫描，开启后自动扫描
     */
    private int bleStatis = 0;

    // 蓝牙广播接收器是否已注册
    private boolean registerReceiver = false;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The private
     * constructor leaves all setup to initBleManager.
     */
    public static BleManager getInstance() {
        if (bleManager == null) {
            bleManager = new BleManager();
        }
        return bleManager;
    }

    private BleManager() {
    }

    /**
     * 判断蓝牙是否可用
     *
     * @param context
     * @return 设备是否支持低功耗蓝牙
     */
    private boolean checkBLE(Context context) {
        // FEATURE_BLUETOOTH_LE comes from the package manager. It says whether the hardware
        // supports low energy, not whether the adapter is switched on.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return true;
    }

    /**
     * 初始化蓝牙管理对象
     *
     * @param context Activity
     * @return 是否蓝牙可用 true蓝牙可用状态
     */
    @Deprecated
    public boolean init(Activity context) {
        // Unlike initBleManager, this registers the receiver and records the adapter state without
        // choosing a device. initDevice has to follow to create a handler.
        this.context = context;
        if (!checkBLE(context)) {
            return false;
        }
        mBluetooth = MMBluetooth.getInstance(context.getApplicationContext());
        registerReceiver();
        // Seeds both state fields from the adapter. When it is on, bleStatis becomes 1 and
        // connectStatus 0 (WHAT_INT_BLUETOOTH_OPEN). When it is off, they become 2 and -1
        // (WHAT_INT_BLUETOOTH_OFF) and MMBluetooth is asked to enable it with 1. The receiver
        // moves both fields afterwards.
        if (mBluetooth.isEnabled()) {
            bleStatis = 1;
            connectStatus = 0;
        } else {
            bleStatis = 2;
            connectStatus = -1;
            mBluetooth.enableBluetoothIfDisabled(context, 1);
        }

        BleLog.e(TAG, " init ");
        return true;
    }

    /**
     * 初始化蓝牙设备
     *
     * @param deviceType 当前蓝牙设备类型
     */
    @Deprecated
    public int initDevice(int deviceType) {
        // Relies on the context stored by init. A type whose scan type is neither 1 nor 2 returns
        // that value without creating or dropping a handler, whereas initBleManager drops the
        // current one in that case.
        if (!checkBLE(context)) {
            return 0;
        }
        DeviceBean deviceBean = DeviceType.getDevice(deviceType);
        if (deviceBean == null) {
            return -1;
        }

        if (deviceBean.getScanType() == 1 || deviceBean.getScanType() == 2) {
            BleLog.e(TAG, " initDevice " + deviceBean.getName() + " " + deviceType);
            // Keeps the existing handler when the type is unchanged, so repeated calls for the
            // same device keep its MAC and connection. For a new type, the old handler is closed
            // before the new one is built.
            if (this.deviceType != deviceType || deviceInfo == null) {
                disConnected();

                deviceInfo = getDeviceInfo(deviceBean.getName());
                this.deviceType = deviceType;
            }
            if (deviceInfo == null) {
                return -1;
            }
            deviceInfo.setUserData(personBean);
            return deviceBean.getScanType();
        } else {
            return deviceBean.getScanType();
        }
    }

    /**
     * 初始化蓝牙管理对象
     *
     * @param context    Context
     * @param deviceType
     * @return 0 设备不支持低功耗蓝牙，-1 未对接，其他值为设备的扫描类型
     */
    public int initBleManager(Context context, int deviceType) {
        this.context = context;
        // Return values are layered: 0 when there is no low-energy support, and -1 for an unknown
        // type or a name that builds no handler. Otherwise the type's scan type is returned.
        // Example: a recognised name whose DeviceBean has scan type 2 returns 2 with a live
        // handler in deviceInfo.
        if (!checkBLE(context)) {
            return 0;
        }
        DeviceBean deviceBean = DeviceType.getDevice(deviceType);
        if (deviceBean == null) {
            return -1;
        }
        // Types whose scan type is not 1 or 2 are not driven through a DeviceInfo here. Any
        // current handler is closed, the receiver and adapter state are left untouched, and the
        // caller gets the scan type to decide what to do.
        if (deviceBean.getScanType() != 1 && deviceBean.getScanType() != 2) {
            disConnected();
            return deviceBean.getScanType();
        }
        // Registration is guarded by a flag, so calling initBleManager again for another device
        // does not register a second receiver.
        registerReceiver();
        mBluetooth = MMBluetooth.getInstance(context.getApplicationContext());
        // Seeds the adapter state as init does. When the adapter is off, connect and scan requests
        // wait in bleStatis until the receiver sees STATE_ON.
        if (mBluetooth.isEnabled()) {
            bleStatis = 1;
            connectStatus = 0;
        } else {
            bleStatis = 2;
            connectStatus = -1;
            mBluetooth.enableBluetoothIfDisabled(context, 1);
        }
        // disConnected runs before getDeviceInfo, so the field is null during dispatch. An
        // unmatched name therefore leaves it null and the method returns -1, with deviceType
        // already set to the new type.
        if (deviceInfo == null || this.deviceType != deviceType) {
            disConnected();
            deviceInfo = getDeviceInfo(deviceBean.getName());
            this.deviceType = deviceType;
        }
        if (deviceInfo == null) {
            return -1;
        }
        // Pushes the stored profile into the handler on every call, including a reused one, so a
        // profile set before initialisation still reaches it.
        deviceInfo.setUserData(personBean);
        return deviceBean.getScanType();
    }

    /**
     * 释放当前的蓝牙连接，注销广播接收器
     */
    public void exit() {
        // Closes the handler first, then unregisters the receiver. The singleton, deviceType,
        // bleStatis and connectStatus survive, so a later initBleManager starts from those values.
        disConnected();
        unRegisterReceiver();
    }

    /**
     * 检查当前连接的设备
     *
     * @return 当前连接状态
     * -2 当前未设置连接, -1 手机蓝牙未打开
     * WHAT_INT_BLUETOOTH_OFF = -1; 关闭
     * WHAT_INT_BLUETOOTH_OPEN = 0; 开启
     * WHAT_INT_BLUETOOTH_STARTCONNCET = 10;正在连接
     * WHAT_INT_BLUETOOTH_CONNECT_SUCCESS = 1;链接成功
     * WHAT_INT_BLUETOOTH_SERVICE_DISCOVERED = 2;服务发现
     * WHAT_INT_BLUETOOTH_CONNECT_FAILURE = 3;链接失败
     * WHAT_INT_BLUETOOTH_CONNECT_STATIC = 5;连接状态变化
     * WHAT_INT_BLUETOOTH_DATA = 6; 收到数据
     * WHAT_INT_BLUETOOTH_OPEN_STATIC = 7; 蓝牙开关状态变化
     */
    public int checkDeviceConnect(int deviceType) {
        // connectStatus is static and tracks only the last handler's events, so a different type
        // always yields -2. Example: after initBleManager(ctx, 5) with the adapter on and a
        // recognised name, checkDeviceConnect(5) returns 0 and checkDeviceConnect(6) returns -2.
        if (this.deviceType == deviceType) {
            return connectStatus;
        }
        return -2;
    }

    private void registerReceiver() {
        BleLog.e(TAG, "注册蓝牙广播接收器");
        // The flag makes registration idempotent. It also lets unRegisterReceiver skip the call
        // when nothing is registered, since unregistering an unknown receiver throws
        // IllegalArgumentException.
        if (!registerReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The ACL actions are matched by their literal strings, which equal the
            // BluetoothDevice ACL action constants. The receiver reacts to them only when the
            // broadcast's device has the current handler's MAC.
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
            filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            // Registers on the application context, and unRegisterReceiver uses the same kind of
            // context. The receiver is therefore not tied to the Activity passed to init.
            context.getApplicationContext().registerReceiver(broadcastReceiver, filter);
            registerReceiver = true;
        }
    }

    private void unRegisterReceiver() {
        if (registerReceiver) {
            context.getApplicationContext().unregisterReceiver(broadcastReceiver);
            registerReceiver = false;
        }
    }

    /**
     * 设置个人信息，主要用于生成体重、身高等功能
     *
     * @param sex      性别
     * @param height   cm
     * @param birthday 生日
     * @param age      岁
     * @param weight   体重
     */
    public void setUserData(int sex, int height, String birthday, int age, int weight) {
        // Updates the profile in place. With no handler, the values wait in personBean until the
        // next initBleManager passes them on.
        personBean.setSex(sex);
        personBean.setHeight(height);
        personBean.setBirthday(birthday);
        personBean.setAge(age);
        personBean.setWeight(weight);
        if (deviceInfo != null) {
            deviceInfo.setUserData(personBean);
        }
    }

    public void setTime(int time) {
        // Forwarded only when a handler exists. Nothing is stored here, so a time set before
        // initialisation does not reach a handler created later.
        if (deviceInfo != null) {
            deviceInfo.setTime(time);
        }
    }

    /**
     * 断开当前的蓝牙连接
     */
    public void disConnected() {
        // Releases the handler's connection listener, then its GATT, then drops the handler so the
        // next initBleManager builds a fresh one. A second call finds null and does nothing.
        // deviceType is kept.
        if (deviceInfo != null) {
            deviceInfo.delectConnectLinstance();
            deviceInfo.closeBluetoothGatt();
            deviceInfo = null;
        }
    }

    private DeviceInfo getDeviceInfo(String name) {
        // Maps a DeviceBean name to a handler class by exact string comparison; one name is
        // compared ignoring case. Several names share a class, and a few recognised names build
        // nothing. The chosen branch writes the field as well as returning it. When no branch
        // assigns, the current field is returned, which both init paths have already cleared to
        // null, so callers get null and return -1.
        BleLog.e(TAG, " getDeviceInfo ===== " + name);
        if (name.equals("XIAOMI_WEIGHT")) { //小米体重秤
            deviceInfo = new MiScaleInfo(context, mBluetooth);
        } else if (name.equals("AIGO")) { //艾果运动
            deviceInfo = new AgioSportInfo(context, mBluetooth);
        } else if (name.equals("MYBODY")) { //体脂称
            deviceInfo = new BodyMiniScaleInfo(context, mBluetooth);
        } else if (name.equals("MIO_LINK") || name.equals("MIO_FUSE") || name.equals("MIO_ALPHA2")) { //MIO 运动
            deviceInfo = new MIOSdkInfo(context, mBluetooth);
        } else if (name.equals("UBUNTA")) { //ubunta体脂称
            deviceInfo = new UbuntaSdkInfo(context, mBluetooth);
        } else if (name.equals("BAOLAITE_TIWENJI")) { //额温枪
            deviceInfo = new BaolaiteInfo(context, mBluetooth);
        } else if (name.equals("BAOLAITE_BLOOD")) { //血压计
            deviceInfo = new BaolaiteBPInfo(context, mBluetooth);
        } else if (name.equals("YUWELL_BLOODGLUCOSE") || name.equals("YUWELL_590")) { //鱼跃血糖仪
            deviceInfo = new YuwellGlucoseInfo(context, mBluetooth);
        } else if (name.equals("YUWELL_BP")) { //鱼跃血压仪
            deviceInfo = new YuWellBPInfo(context, mBluetooth);
        } else if (name.equals("MUMU_BP")) { //MUMU血压仪
            deviceInfo = new MuMuBPInfo(context, mBluetooth);
        } else if (name.equals("BIOLAND_BGM")) { //血糖仪
            deviceInfo = new BioLandBGInfo(context, mBluetooth);
        } else if (name.equals("BIOLAND_BPM")) { //血压计
            deviceInfo = new BioLandBPInfoNew(context, mBluetooth);
        } else if (name.equals("SANNUO_BLOODGLUCOSE")) { //三诺血糖仪
            deviceInfo = new SanNuoGlucoseInfo(context, mBluetooth);
        } else if (name.equals("MO_SCALE")) { //体重秤
            deviceInfo = new MOSdkInfo(context, mBluetooth);
        } else if (name.equals("GJTX_BLUETOOTH")) { //体温枪
            deviceInfo = new GuangjuThermometerInfo(context, mBluetooth);
        } else if (name.equals("HANYOU_BLUETOOTH")) { //体温枪
            deviceInfo = new HanYouThermometerInfo(context, mBluetooth);
        } else if (name.equals("AIGO_TEMP")) { //艾果温枪
            deviceInfo = new AgioThermometerInfo(context, mBluetooth);
        } else if (name.equals("HEKE_SPORT")) { //手环
            deviceInfo = new HeKeSportInfo(context, mBluetooth);
        } else if (name.equals("LINK_TOP")) { //手环
            deviceInfo = new LinkTopSdkInfo(context, mBluetooth);
        } else if (name.equals("WOQI_SPORT")) {
            // 未接入
        } else if (name.equals("KIDOO_TEMPERATURE")) { //体温计
            deviceInfo = new KidooSdkInfo(context, mBluetooth);
        } else if (name.equals("AIGO_BLOODGLUCOSE") || name.equals("THREESEVEN_BLUETOOTH")) {
            // 未接入
        } else if (name.equals("XIMENG_BLOODPRESS")) { //西盟血压计
            deviceInfo = new XiMengBPInfo(context, mBluetooth);
        } else if (name.equalsIgnoreCase("KANGK_BLUETOOTH")) { //康康血压计
            deviceInfo = new KKBPInfo(context, mBluetooth);
        } else if (name.equals("CARENOVO_BLOODGLUCOSE")) { //血糖仪
            deviceInfo = new CarenovoGlucoseInfo(context, mBluetooth);
        } else if (name.equals("MAIBOBO_BLOODGLUCOSE")) { //血糖仪
            deviceInfo = new MaiBoBoSdkInfo(context, mBluetooth);
        } else if (name.equals("KANGTAI_BLOODPRESS")) { //康泰血压计
            deviceInfo = new KangTaiSdkInfoNew(context, mBluetooth);
        } else if (name.equals("TANGPLUS_CODE")) { //糖护士
            deviceInfo = new DiebetesPlusSdkInfo(context, mBluetooth);
        } else if (name.equals("BAIJIE_BLOODGLUCOSE")) { //百捷血糖仪
            deviceInfo = new BJGlucoseInfo(context, mBluetooth);
        } else if (name.equals("BIOLIGHT_OXIMETER")) { //血氧
            deviceInfo = new BaolaiteSPO2HInfo(context, mBluetooth);
        } else if (name.equals("LAKALA_BAND")) { //拉卡拉
            deviceInfo = new LakalaMeSdkInfo(context, mBluetooth);
        } else if (name.equals("YIAN_BLUETOOTH_BLOODPRESS")) { //血压
            deviceInfo = new YiAanlBPInfo(context, mBluetooth);
        } else if (name.equals("YIAN_BLUETOOTH_BLOODGLUCOSE")) { //血糖
            deviceInfo = new YiAanGlucoseInfo(context, mBluetooth);
        } else if (name.equals("LEYU_CHILD_THERMOMETER")) { //乐鱼体温枪
            deviceInfo = new LeYuThermometerInfo(context, mBluetooth);
        } else if (name.equals("KANGTAI_OXIMETER")) { //康泰 血氧仪
            deviceInfo = new KangTaiSPO2HSdkInfo(context, mBluetooth);
        } else if (name.equals("SHUQITONG_OXIMETER_BLUETOOTH")) { //血氧仪
            deviceInfo = new YwkSPO2HSdkInfo(context, mBluetooth);
        } else if (name.equals("TONGFANG_SCALE_BLUETOOTH")) { //体脂秤
            deviceInfo = new MyBodydkInfo(context, mBluetooth);
        } else if (name.equals("YUNKANGBAO_SCALE_BLUETOOTH")) { //云康宝体脂称
            deviceInfo = new YOLSdkInfonew(context, mBluetooth);
        } else if (name.equals("BOGUAN_THERMOMETER_BLUETOOTH")) { //体温枪
            deviceInfo = new BriririoThermometerSdkInfo(context, mBluetooth);
        } else if (name.equals("BOGUAN_SCALE_BLUETOOTH")) { //体脂秤
            deviceInfo = new BriririoWeightSdkInfo(context, mBluetooth);
        } else if (name.equals("AIAOLE_A666B_BLUETOOTH") || name.equals("AIAOLE_A221_BLOOD_PRESS")) { //血压计
            deviceInfo = new BiolandA666GBPInfo(context, mBluetooth);
        } else if (name.equals("LEYU2_THERMOMETER_BLUETOOTH")) { //乐鱼2.0 体温枪
            deviceInfo = new LeYuThermometerInfo2(context, mBluetooth);
        } else if (name.equals("JINGHONG_FILO1")) { //FILO1 设备
            deviceInfo = new TTSHSdkInfo1(context, mBluetooth);
        } else if (name.equals("JINGHONG_FILO2")) { //FILO2 设备
            deviceInfo = new TTSHSdkInfo2(context, mBluetooth);
        } else if (name.equals("FEIBITE_CK11S_BT") || name.equals("FEIBITE_CK13_BT") || name.equals("FEIBITE_CK12_BT")) {
            // 手环
            deviceInfo = new BraceletSdkInfo(context, mBluetooth);
        } else if (name.equals("MUMU_BLOODPRESS_BT")) { //MUMU血压仪
            deviceInfo = new MuMuLSBPInfo(context, mBluetooth);
        } else if (name.equals("YICHENG_BLOODGLUCOSE_BT")) { //血糖仪
            deviceInfo = new YCBGSdkInfo(context, mBluetooth);
        } else if (name.equals("PELREREX_DOT")) { //Pelrerex*Dot
            deviceInfo = new PelrerexSdkInfo(context, mBluetooth);
        } else if (name.equals("XUNZHI_M95")) { //XUNZHI_M95
            deviceInfo = new Zeetion95SportInfo(context, mBluetooth);
        } else if (name.equals("XUNZHI_M91")) { //XUNZHI_M91
            deviceInfo = new Zeetion91SportInfo(context, mBluetooth);
        } else if (name.equals("PELREREX_REST_ON")) { //Pelrerex*Rest-on
            deviceInfo = new PelrerexRestOnSdkInfo(context, mBluetooth);
        } else if (name.equals("DONGHA_BAND_BT") || name.equals("DONGHUA_POM_BAND_BT") ||
                name.equals("DONGHA_DH115LITE_BAND_BT")) {
            //Donghua*band
            deviceInfo = new DonghaSdkInfo(context, mBluetooth);
        } else if (name.equals("OMRON_BP_BT")) { //欧姆龙血压计
            deviceInfo = new OMLBPInfo(context, mBluetooth);
        } else if (name.equals("SINOCARE_AIR_BG_BT")) {  //血糖仪
            deviceInfo = new SannuoBGSdkInfo(context, mBluetooth);
        } else if (name.equals("COMPER_TEMP_BT")) {  //孕期体温
            deviceInfo = new ComperPregnancyInfo(context, mBluetooth);
        } else if (name.equals("WELLARIX_TEMP_BT")) {  //体温
            deviceInfo = new HiBabyThermometerInfo(context, mBluetooth);
        } else if (name.equals("WELLARIX_SCALES_BT")) {  //体脂称
            deviceInfo = new WellaRixSlimmingInfo(context, mBluetooth);
        } else if (name.equals("ZHAOGUAN_BO_BT")) {  //血氧仪
            deviceInfo = new ZhaoGuanSPO2HSdkInfo(context, mBluetooth);
        } else if (name.equals("BODY_CLOTH_BT")) {
            deviceInfo = new BodayPlusSdkInfo(context, mBluetooth);
        } else if (name.equals("BIOLIGHT_FETAL_HR_BT")) {  //胎心仪
            deviceInfo = new BaolaiteFetusSdkInfo(context, mBluetooth);
        } else if (name.equals("WELLARIX_PREG_TEMP_BT")) {  //孕期体温
            deviceInfo = new WellaRixPregnancySdkInfo(context, mBluetooth);
        } else if (name.equals("COMPER_FETAL_HR_BT")) {  //胎心仪
            deviceInfo = new ComperFetusInfo(context, mBluetooth);
        } else if (name.equals("EZON_INFO") || name.equals("EZONE_INFO")
                || name.equals("AIQIANGUA_API") || name.equals("MCLOUD_OXY")) {

            deviceInfo = new EzonSdkInfo(context, mBluetooth);
        } else if (name.equals("BOZLUN_BT") || name.equals("BOZLUN_BT_B30")) {  //Bozlun
            deviceInfo = new EvmeRoSdkInfo(context, mBluetooth);
        } else if (name.equals("SKMEI_BT")) {
            deviceInfo = new DonghaLiteSdkInfo(context, mBluetooth);
        } else if (name.equals("KAPAQI_THERMOMETER_BT")) { //卡帕奇体温枪
            deviceInfo = new ZhiZiKeJiThermometerSdkInfo(context, mBluetooth);
        } else if (name.equals("KAPAQI_ECG_BT")) { //卡帕奇心电仪
            deviceInfo = new ZhiZiKeJiEDGSdkInfo(context, mBluetooth);
        } else if (name.equals("RUIKANG_ECG_BT")) { //瑞康心电仪
            deviceInfo = new RuiKangECGSdkInfo(context, mBluetooth);
        } else if (name.equals("FILO2_BT")) { //FILO2
            deviceInfo = new Filo2SportInfo(context, mBluetooth);
        } else if (name.equals("FERACE_BT")) { //d3手表
            deviceInfo = new FeraceD3SdkInfo(context, mBluetooth);
        } else if (name.equals("MCLOUD_BP")) { //血压计
            deviceInfo = new MCloudPressureSdkInfo(context, mBluetooth);
        } else if (name.equals("MCLOUD_EAR_TEMP")) { //耳温枪
            deviceInfo = new MCloudEarSdkInfo(context, mBluetooth);
        } else if (name.equals("MCLOUD_WEIGHT")) { //体脂秤
            deviceInfo = new MCloudBodyFatSdkInfo(context, mBluetooth);
        } else if (name.equals("MCLOUD_TEMP")) { //温枪
            deviceInfo = new MCloudThermometerSdkInfo(context, mBluetooth);
        } else if (name.equals("MCLOUD_OXY")) { //血氧仪
            deviceInfo = new EzonSdkInfo(context, mBluetooth);
        } else if (name.equals("ZHENSHI_SPORT")) { //手环
            deviceInfo = new ZhenshiSportSdkInfo(context, mBluetooth);
        } else if (name.equals("ZHENSHI_WATCH")) { //手表
            deviceInfo = new ZhenshiWatchesSdkInfo(context, mBluetooth);
        } else if (name.equals("MCLOUD_ECG") || name.equals("MCLOUD_FETAL")) {
            // 未接入
        } else if (name.equals("XIEN_BG")) { //血糖仪_BX35
            deviceInfo = new XiEnBPInfo(context, mBluetooth);
        } else if (name.equals("KANGK_BPW1")) { //康康血压计_BPW1
            deviceInfo = new KangkangBPWInfo(context, mBluetooth);
        } else if (name.equals("SHIXIN_BP")) { //血压计_SIBP050
            deviceInfo = new ShiXinBPInfo(context, mBluetooth);
        } else if (name.equals("OMRON_HBF_219T")) { //欧姆龙体脂秤_219T
            deviceInfo = new OMLHBFInfo(context, mBluetooth);
        } else if (name.equals("MYWEAR_ECG")) { //心电贴_ECG
            deviceInfo = new MyWearEcgInfo(context, mBluetooth);
        } else if (name.equals("WOLAI_WEIGHT")||name.equals("FG223LB")||name.equals("WOLAI_FG265URB")) { //体脂秤
            deviceInfo = new WoLaiInfo(context, mBluetooth);
        } else if (name.equals("CARDIO_BF")) { //CARDIO体脂秤
            deviceInfo = new CardioInfo(context, mBluetooth);
        }

        return deviceInfo;
    }

    /**
     * 获取当前连接设备名称
     *
     * @return
     */
    public ArrayList<String> getDeviceName() {
        // Returns null rather than an empty list when no handler exists, so callers have to check
        // for null.
        if (deviceInfo == null) {
            return null;
        }
        return deviceInfo.getDeviceName();
    }

    /**
     * 设置蓝牙名称
     */
    public void setDeviceName(String deviceName) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.setDeviceName(deviceName);
    }

    /**
     * 设置蓝牙名称和地址
     */
    public void setDevice(String deviceName, String deviceMac) {
        if (deviceInfo == null) {
            return;
        }
        // Both values go to the handler. With no handler neither is stored anywhere, so they have
        // to be set after initBleManager.
        deviceInfo.setDeviceName(deviceName);
        deviceInfo.setDeviceMac(deviceMac);
    }

    /**
     * 设置蓝牙地址
     */
    public void setDeviceMac(String deviceMac) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.setDeviceMac(deviceMac);
    }

    /**
     * 获取蓝牙地址
     */
    public String getDeviceMac() {
        // Null when there is no handler. Otherwise this is the MAC the handler holds, which
        // isCurrentDevice compares against ACL broadcasts.
        if (deviceInfo == null) {
            return null;
        }
        return deviceInfo.getDeviceMac();
    }

    /**
     * 获取当前连接的BluetoothDevice
     */
    public BluetoothDevice getBluetoothDevice() {
        if (deviceInfo == null) {
            return null;
        }
        return deviceInfo.getBluetoothDevice();
    }

    /**
     * 设置蓝牙
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.setBluetoothDevice(bluetoothDevice);
    }

    /**
     * 当前蓝牙是否连接
     */
    public boolean isDeviceConnected() {
        if (deviceInfo == null) {
            return false;
        }
        return deviceInfo.isConnected();
    }

    /**
     * 当前蓝牙是否连接
     */
    public boolean isBleConnected() {
        // Performs the same check as isDeviceConnected; both report false when there is no
        // handler.
        if (deviceInfo == null) {
            return false;
        }
        return deviceInfo.isConnected();
    }

    /**
     * 连接蓝牙设备
     */
    public void connectDevice(String deviceMac, Activity activity, View view) {
        // Dereferences deviceInfo without a check, so initBleManager must already have produced a
        // handler. The MAC is stored before the connect attempt that reads it.
        deviceInfo.setDeviceMac(deviceMac);
        connectDevice(activity, view);
    }

    /**
     * 连接蓝牙设备,获取心率
     */
    public void getHeartRate(String deviceMac) {
        // Has the same precondition as the MAC overload of connectDevice: a handler must exist.
        deviceInfo.setDeviceMac(deviceMac);
        getHeartRate();
    }

    // 初始化瑞康心电仪
    public void initRuikangDevice(Activity activity, View view) {
        // Forwards to the handler without a null check, so an initialised handler is required.
        deviceInfo.initRuikangDevice(activity, view);
    }

/**
 * 蓝牙连接接口
 */

    /**
     * 连接蓝牙设备
     */
    public void connectDevice(Activity activity, View view) {
        BleLog.e(TAG, "尝试重连(deviceInfo)：" + deviceInfo);
        // A missing handler ends the call silently, and no failure is sent to observers.
        if (deviceInfo == null) {
            return;
        }
        BleLog.e(TAG, "蓝牙状态：" + (bleStatis == 2 ? "未开启" : " 开启中，进行重连"));
        // bleStatis decides what happens. A value of 2 (adapter off) parks the request as 3 for
        // the receiver to replay on STATE_ON, and 1 connects now. Values 0 (never initialised), 3
        // and 4 do nothing, so a second connect while one is parked is not queued again.
        if (bleStatis == 2) {
            bleStatis = 3;
        } else if (bleStatis == 1) {
            // Marked as connecting before the handler reports, so checkDeviceConnect returns 10
            // until one of the callbacks below changes it.
            connectStatus = WHAT_INT_BLUETOOTH_STARTCONNCET;
            deviceInfo.connectDevice(new MMBleGattCallback() {

                @Override
                public void onConnectSuccess(BluetoothGatt gatt, int status) {
                    BleLog.e(TAG, "onConnectSuccess " + status);
                    HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                    valueHashMap.put("status", status);
                    // Observers are notified before connectStatus changes, and Observable delivers
                    // synchronously. A checkDeviceConnect call made inside the notification
                    // therefore still sees the previous value.
                    notifyObs(WHAT_INT_BLUETOOTH_CONNECT_SUCCESS, valueHashMap);
                    connectStatus = WHAT_INT_BLUETOOTH_CONNECT_SUCCESS;
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    BleLog.e(TAG, "onServicesDiscovered " + status);
                    // The handler may be gone if disConnected ran between connecting and
                    // discovery. Passing this manager as the IDeviceCallback routes parsed data
                    // back to onParseCallback and on to observers.
                    if (deviceInfo != null) {
                        deviceInfo.onServicesDiscovered(BleManager.this);
                    }
                    HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                    valueHashMap.put("status", status);
                    notifyObs(WHAT_INT_BLUETOOTH_SERVICE_DISCOVERED, valueHashMap);
                    connectStatus = WHAT_INT_BLUETOOTH_SERVICE_DISCOVERED;
                }

                @Override
                public void onConnectFailure(BleException exception) {
                    BleLog.e(TAG, "onConnectFailure " + exception);
                    HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                    // The exception object itself goes to observers under the "BleException" key.
                    valueHashMap.put("BleException", exception);
                    notifyObs(WHAT_INT_BLUETOOTH_CONNECT_FAILURE, valueHashMap);
                    connectStatus = WHAT_INT_BLUETOOTH_CONNECT_FAILURE;
                }

            }, new IScanCallback() {

                @Override
                public void onScanResult(HashMap hashMap) {
                    // scanStatus acts as a one-shot latch: the first result clears it. Only one
                    // result reaches observers until scanBluetooth re-arms it, and
                    // stopScanBluetooth also clears it.
                    if (scanStatus == 1) {
                        scanStatus = 0;
                        BleLog.e(TAG, "onScanResult " + hashMap.toString());
                        HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                        valueHashMap.put("result", hashMap);
                        notifyObs(WHAT_INT_BLUETOOTH_SCAN, valueHashMap);
                    }
                }

                @Override
                public void onScanResultId(HashMap hashMap) {
                    // Shares the latch with onScanResult, so whichever of the two arrives first is
                    // forwarded for each arming and the other is dropped.
                    if (scanStatus == 1) {
                        scanStatus = 0;
                        BleLog.e(TAG, "onScanResult " + hashMap.toString());
                        HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                        valueHashMap.put("result", hashMap);
                        notifyObs(WHAT_INT_BLUETOOTH_BIND, valueHashMap);
                    }
                }
            }, activity, view);
        }
    }

    /**
     * 连接蓝牙设备,获取心率
     */
    public void getHeartRate() {
        BleLog.e(TAG, "尝试重连(deviceInfo)：" + deviceInfo);
        if (deviceInfo == null) {
            return;
        }
        BleLog.e(TAG, "蓝牙状态：" + (bleStatis == 2 ? "未开启" : " 开启中，进行重连"));
        // Defers exactly as connectDevice does. The receiver replays a parked request through
        // connectDevice, not through this method.
        if (bleStatis == 2) {
            bleStatis = 3;
        } else if (bleStatis == 1) {
            connectStatus = WHAT_INT_BLUETOOTH_STARTCONNCET;
            // Uses the same callbacks and one-shot scan latch as connectDevice. Only the handler
            // entry point differs, and no Activity or View is passed.
            deviceInfo.getHeartRate(new MMBleGattCallback() {

                @Override
                public void onConnectSuccess(BluetoothGatt gatt, int status) {
                    BleLog.e(TAG, "onConnectSuccess " + status);
                    HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                    valueHashMap.put("status", status);
                    notifyObs(WHAT_INT_BLUETOOTH_CONNECT_SUCCESS, valueHashMap);
                    connectStatus = WHAT_INT_BLUETOOTH_CONNECT_SUCCESS;
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    BleLog.e(TAG, "onServicesDiscovered " + status);
                    if (deviceInfo != null) {
                        deviceInfo.onServicesDiscovered(BleManager.this);
                    }
                    HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                    valueHashMap.put("status", status);
                    notifyObs(WHAT_INT_BLUETOOTH_SERVICE_DISCOVERED, valueHashMap);
                    connectStatus = WHAT_INT_BLUETOOTH_SERVICE_DISCOVERED;
                }

                @Override
                public void onConnectFailure(BleException exception) {
                    BleLog.e(TAG, "onConnectFailure " + exception);
                    HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                    valueHashMap.put("BleException", exception);
                    notifyObs(WHAT_INT_BLUETOOTH_CONNECT_FAILURE, valueHashMap);
                    connectStatus = WHAT_INT_BLUETOOTH_CONNECT_FAILURE;
                }

            }, new IScanCallback() {

                @Override
                public void onScanResult(HashMap hashMap) {
                    if (scanStatus == 1) {
                        scanStatus = 0;
                        BleLog.e(TAG, "onScanResult " + hashMap.toString());
                        HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                        valueHashMap.put("result", hashMap);
                        notifyObs(WHAT_INT_BLUETOOTH_SCAN, valueHashMap);
                    }
                }

                @Override
                public void onScanResultId(HashMap hashMap) {
                    if (scanStatus == 1) {
                        scanStatus = 0;
                        BleLog.e(TAG, "onScanResult " + hashMap.toString());
                        HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                        valueHashMap.put("result", hashMap);
                        notifyObs(WHAT_INT_BLUETOOTH_BIND, valueHashMap);
                    }

                }
            });
        }
    }

    /**
     * 停止蓝牙扫描
     */
    public void stopScanBluetooth() {
        // Disarms first, so any result still arriving is dropped by the scan callbacks even if the
        // handler keeps reporting.
        scanStatus = 0;
        if (deviceInfo != null) {
            deviceInfo.stopScanBluetooth();
        }
    }

    /**
     * 开始测量   用于某些设备 启动 扫描
     */
    public void startMeasure() {
        // Forwarded only. Nothing here changes bleStatis, scanStatus or connectStatus.
        if (deviceInfo != null) {
            deviceInfo.startMeasure();
        }
    }

    /**
     * 关闭测量   用于某些设备 关闭 扫描
     */
    public void stopMeasure() {
        if (deviceInfo != null) {
            deviceInfo.stopMeasure();
        }
    }

    /**
     * @return 设备是否支持低功耗蓝牙
     */
    public boolean scanBluetooth() {
        // 10 * 1000 is the default timeout in milliseconds, matching the 10 s default noted on the
        // overload.
        return scanBluetooth(10 * 1000);
    }

    /**
     * A value of 1 lets scan callbacks forward results and 0 drops them. It starts at 1, so a
     * connect made without a prior scan can still forward one result.
     */
    private int scanStatus = 1;
    /**
     * Stored so that a scan deferred while the adapter is off is replayed by the receiver with the
     * same timeout.
     */
    private long customOutTime = 10 * 1000;

    /**
     * @param customOutTime 设置搜索超时时间  默认 10s
     * @return 设备是否支持低功耗蓝牙
     */
    public boolean scanBluetooth(long customOutTime) {
        // Armed before the low-energy check, so even a false return leaves results enabled for a
        // later connect's scan callbacks.
        scanStatus = 1;
        if (!checkBLE(context)) {
            return false;
        }
        this.customOutTime = customOutTime;
        BleLog.e(BleManager.this.TAG, "connectDevice 2");
        // With the adapter off the request is parked as 4 and replayed on STATE_ON. With bleStatis
        // 0, 3 or 4, nothing starts. The method still returns true in those cases and when there
        // is no handler, so true only means that low energy is supported.
        if (bleStatis == 2) {
            bleStatis = 4;
        } else if (bleStatis == 1) {
            if (deviceInfo != null) {
                deviceInfo.scanBluetooth(new IScanCallback() {

                    @Override
                    public void onScanResult(HashMap hashMap) {
                        // Unlike the connect callbacks, this does not clear scanStatus. Every
                        // result is forwarded until stopScanBluetooth disarms it.
                        if (scanStatus == 1) {
                            BleLog.e(BleManager.this.TAG, "onScanResult " + hashMap.toString());
                            HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                            valueHashMap.put("result", hashMap);
                            notifyObs(WHAT_INT_BLUETOOTH_SCAN, valueHashMap);
                        }
                    }

                    @Override
                    public void onScanResultId(HashMap hashMap) {
                        // Bind results are forwarded without checking scanStatus, so they still
                        // arrive after stopScanBluetooth if the handler keeps reporting.
                        HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
                        valueHashMap.put("result", hashMap);
                        notifyObs(WHAT_INT_BLUETOOTH_BIND, valueHashMap);
                    }

                }, customOutTime);
            }
        }
        return true;
    }

    /*************************************************************************************************
     /***************************************    数据交互    *******  *******************************
     /************************************************************************************************/
    /**
     * 写通道
     */
    public void writeDataToCharacteristic(byte[] value) {
        // The handler performs the write and reports through this manager's IDeviceCallback
        // methods. With no handler the bytes are dropped without notice.
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.writeDataToCharacteristic(this, value);
    }

    /**
     * 写通道
     */
    public void writeDataToCharacteristic(String serviceUUID, String characteristicUUID, byte[] value) {
        // The UUID forms let the caller choose the service and characteristic, while the
        // no-argument forms leave that choice to the handler.
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.writeDataToCharacteristic(this, serviceUUID, characteristicUUID, value);
    }

    /**
     * 写描述符
     */
    public void writeDataToDescriptor(byte[] value) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.writeDataToDescriptor(this, value);
    }

    /**
     * 写描述符
     */
    public void writeDataToDescriptor(String serviceUUID, String characteristicUUID,
                                      String descriptorUUID, byte[] value) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.writeDataToDescriptor(this, serviceUUID, characteristicUUID, descriptorUUID, value);
    }

    /**
     * 开启读通道
     */
    public void readDataFromCharacteristic() {
        if (deviceInfo == null) {
            return;
        }
        // Returns nothing. Any value the handler obtains comes back later through the
        // IDeviceCallback methods on this manager and then to observers.
        deviceInfo.readDataFromCharacteristic(this);
    }

    /**
     * 开启读通道
     */
    public void readDataFromCharacteristic(String serviceUUID, String characteristicUUID) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.readDataFromCharacteristic(this, serviceUUID, characteristicUUID);
    }

    /**
     * 开启读描述符
     */
    public void readDataFromDescriptor() {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.readDataFromDescriptor(this);
    }

    /**
     * 开启读描述符
     */
    public void readDataFromDescriptor(String serviceUUID, String characteristicUUID, String descriptorUUID) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.readDataFromDescriptor(this, serviceUUID, characteristicUUID, descriptorUUID);
    }

    /**
     * 设置通道通知
     */
    public void enableNotificationOfCharacteristic() {
        if (deviceInfo == null) {
            return;
        }
        // Passes this manager, so values the handler parses after notification is enabled can
        // reach observers through onParseCallback.
        deviceInfo.enableNotificationOfCharacteristic(this);
    }

    /**
     * 设置通道通知
     */
    public void enableNotificationOfCharacteristic(String serviceUUID, String characteristicUUID) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.enableNotificationOfCharacteristic(this, serviceUUID, characteristicUUID);
    }

    /**
     * 设置描述符通知
     */
    public void enableNotificationOfDescriptor() {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.enableNotificationOfDescriptor(this);
    }

    /**
     * 设置描述符通知
     */
    public void enableNotificationOfDescriptor(String serviceUUID, String characteristicUUID, String descriptorUUID) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.enableNotificationOfDescriptor(this, serviceUUID, characteristicUUID, descriptorUUID);
    }

    /*************************************************************************************************
     /***************************************    返回    *********** *****
     /************************************************************************************************/
    /**
     * 调用回调
     *
     * @param type
     */
    public void onParseCallback(int type) {
        if (deviceInfo == null) {
            return;
        }
        // Hands the type and this manager to the handler's onParseCallback. Whatever it reports
        // comes back through the three-argument onParseCallback below.
        deviceInfo.onParseCallback(this, type);
    }


    @Override
    public void bluetoothStateCallback(boolean isOpen) {
        BleLog.e(TAG, "bluetoothStateCallback " + isOpen);

        // Publishes what=7 with "isOpen" and stores 7 in connectStatus. On STATE_ON the receiver
        // then overwrites this with 0. On STATE_OFF this call runs last, so after the adapter
        // turns off checkDeviceConnect returns 7 rather than -1.
        HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
        valueHashMap.put("isOpen", isOpen);
        notifyObs(WHAT_INT_BLUETOOTH_OPEN_STATIC, valueHashMap);
        connectStatus = WHAT_INT_BLUETOOTH_OPEN_STATIC;
    }

    @Override
    public void connectStateCallback(boolean isConnected) {
        BleLog.e(TAG, "connectStateCallback " + isConnected);
        // Publishes what=5 with "isConnected" and stores 5. The receiver calls it for ACL events
        // of the current device.
        HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
        valueHashMap.put("isConnected", isConnected);
        notifyObs(WHAT_INT_BLUETOOTH_CONNECT_STATIC, valueHashMap);
        connectStatus = WHAT_INT_BLUETOOTH_CONNECT_STATIC;
    }

    @Override
    public void deviceMsgCallBack(int code, Object msg) {
        // Passes the handler's code and message through as what=9 without touching connectStatus.
        HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
        valueHashMap.put("code", code);
        valueHashMap.put("msg", msg);
        notifyObs(WHAT_INT_BLUETOOTH_DEVICE_MSG, valueHashMap);
    }

    /**
     * 用于返回获取的数据
     *
     * @param type
     * @param value
     * @param isComplete 数据是否有效，以 "isValid" 键通知观察者
     */
    @Override
    public void onParseCallback(int type, String value, boolean isComplete) {
        BleLog.e(TAG, "onParseCallback " + type + "  " + value + "  " + isComplete);
        // TextUtils.isEmpty covers both null and "", so such values are dropped entirely: no
        // notification is sent and connectStatus is unchanged. Example: type 3 with value "120"
        // and isComplete true reaches observers as {UUID_TYPE=3, dataValue="120", isValid=true,
        // what=6} and sets connectStatus to 6.
        if (!TextUtils.isEmpty(value)) {
            HashMap<String, Object> valueHashMap = new HashMap<String, Object>();
            valueHashMap.put("UUID_TYPE", type);
            valueHashMap.put("dataValue", value);
            valueHashMap.put("isValid", isComplete);
            notifyObs(WHAT_INT_BLUETOOTH_DATA, valueHashMap);
            connectStatus = WHAT_INT_BLUETOOTH_DATA;
        }
    }

    private void notifyObs(int what, HashMap<String, Object> valueHashMap) {
        // setChanged is needed because Observable.notifyObservers does nothing unless the changed
        // flag is set, and it clears the flag again. The copy gives each notification its own map
        // with "what" added last, which overrides any "what" in the input.
        setChanged();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.putAll(valueHashMap);
        hashMap.put("what", what);
        notifyObservers(hashMap);
    }

    /*************************************************************************************************
     /***************************************    手机蓝牙开关状态判断    *****************************
     /************************************************************************************************/
    /**
     * 用于监听手机蓝牙开关的广播接收者
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Catches Throwable, so a failure while handling a broadcast is printed rather than
            // thrown out of onReceive.
            try {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // Integer.MIN_VALUE as the default matches no case, so an intent without the
                    // state extra is ignored.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            BleLog.d(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                            break;
                        case BluetoothAdapter.STATE_ON:    //    手机蓝牙开启
                            // bluetoothStateCallback stores 7 first, then the next line resets
                            // connectStatus to 0 (adapter on).
                            bluetoothStateCallback(true);
                            connectStatus = 0;
                            BleLog.d(TAG, "STATE_ON 手机蓝牙开启");
                            // Replays a request parked while the adapter was off: 3 reconnects
                            // with no Activity or View, 4 rescans with the saved timeout, and 2
                            // simply becomes 1. Each branch sets bleStatis to 1 before replaying,
                            // because connectDevice and scanBluetooth act only when it is 1.
                            if (bleStatis == 2) {
                                bleStatis = 1;
                            } else if (bleStatis == 3) {
                                // 请求连接时手机蓝牙处于关闭状态---开启蓝牙后尝试连接设备
                                bleStatis = 1;
                                try {
                                    // The null Activity and View are passed to the handler's
                                    // connectDevice, and the surrounding try prints any exception
                                    // it throws.
                                    BleManager.this.connectDevice(null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (bleStatis == 4) {
                                // 点击扫描 - 手机蓝牙处于关闭状态---开启蓝牙 并尝试去扫描设备
                                bleStatis = 1;
                                try {
                                    BleManager.this.scanBluetooth(customOutTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            BleLog.d(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                            // Drops the handler as soon as the adapter starts turning off, before
                            // STATE_OFF arrives.
                            disConnected();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // disConnected has already dropped the handler here. Until
                            // initBleManager runs again, connectDevice returns before parking
                            // anything, and a parked scan finds no handler when it is replayed.
                            connectStatus = -1;
                            bleStatis = 2;
                            BleLog.d(TAG, "STATE_OFF 手机蓝牙关闭");
                            disConnected();
                            bluetoothStateCallback(false);
                            break;
                    }
                } else if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED") && isCurrentDevice(intent)) {
                    // An ACL disconnect of the current device tears down its DeviceInfo; other
                    // remote devices (a headset, say) are ignored. connectStateCallback then
                    // replaces this 0 with 5.
                    connectStatus = 0;
                    connectStateCallback(false);
                    disConnected();
                } else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED") && isCurrentDevice(intent)) {
                    // A connected ACL link only triggers connectStateCallback(true). The handler
                    // is kept and connectStatus becomes 5.
                    connectStateCallback(true);
                } else if (action.equals("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED") && isCurrentDevice(intent)) {
                    // A disconnect request is handled like a disconnect: observers get isConnected
                    // false and the handler is dropped. connectStatus ends at 5, just as it does
                    // for ACL_DISCONNECTED.
                    connectStateCallback(false);
                    disConnected();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Whether an ACL broadcast is about the current device, by its MAC. With no current device
     * nothing matches.
     */
    private boolean isCurrentDevice(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A broadcast without a device extra gives null and does not match. When the handler's MAC
        // is null, equalsIgnoreCase returns false, so that case does not match either. Letter case
        // in the address is ignored.
        return device != null && deviceInfo != null && device.getAddress().equalsIgnoreCase(deviceInfo.getDeviceMac());
    }

}
