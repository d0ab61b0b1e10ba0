/*
 * Defines the contract between an application and a paired device protocol: nested enums give each
 * option a fixed integer code, nested interfaces carry progress, results and raw BLE reads and
 * writes, and the top-level methods issue requests. The application plugs in a transport and
 * listeners through the setters, then calls read and write methods that each return a Future typed
 * by their result. Long transfers and history reads also report through an IProgress. Incoming
 * bytes enter through onNotification, and device events are reported to the
 * IPaceNotificationListener registered here.
 */
package com.alvalin.protocal;

import com.alvalin.future.Future;
import com.alvalin.protocal.model.DeviceInfos;
import com.alvalin.protocal.model.alarm.AlarmSettings;
import com.alvalin.protocal.model.gps.GpsInfo;
import com.alvalin.protocal.model.gps.PaceGpsResult;
import com.alvalin.protocal.model.health.History;
import com.alvalin.protocal.model.health.StepsInfo;
import com.alvalin.protocal.model.music.PaceMusic;
import com.alvalin.protocal.model.pay.Payment;
import com.alvalin.protocal.model.sport.RunningAlgoParam;
import com.alvalin.protocal.model.sport.SportsHistory;
import com.alvalin.protocal.model.version.Versions;
import com.alvalin.protocal.model.watchid.WatchFaceIdList;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.value.Value;

public interface IPaceProtocal {
    /**
     * Progress sink for multi-step transfers: onProgress gets current and total counts, and onEnd
     * gets an integer error code; it is passed to history reads and to message, payment, alarm and
     * factory-test writes below.
     */
    public interface IProgress {
        public void onProgress(int cur, int total);

        public void onEnd(int errCode);
    }

    /**
     * Result callback used by IBleDeviceManager: onSucceed gets the typed result (Void for writes,
     * the read bytes for reads) and returns a boolean, while onFailed gets the Throwable.
     */
    public interface ICallback<T> {
        public boolean onSucceed(T result);

        public void onFailed(Throwable tr);
    }

    /**
     * Transport supplied by the caller through setBleDeviceManager; it names a device by a string
     * address and an integer command, and writes or reads raw bytes.
     */
    public interface IBleDeviceManager {
        void writeCmd(String address, int cmd, byte[] data, ICallback<Void> callback);

        void readCmd(String address, int cmd, ICallback<byte[]> callback);

        int getMaxSendSize();
    }

    /**
     * Set through setTestListener; it is handed msgpack Values for written and for read data.
     */
    public interface IPaceTestListener {
        public void onWriteData(Value value);

        public void onReadData(Value value);
    }


    /**
     * Each constant carries its own code, which differs from the ordinal: HAND_LEFT has ordinal 0
     * but getData() returns 1, so code values come from getData(), not ordinal().
     */
    public static enum Hand {
        HAND_LEFT(1), HAND_WRITE(2);

        int data;

        Hand(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }
    }

    /**
     * Here codes match ordinals (FEMALE 0, MALE 1); writeUserProfile takes this type.
     */
    public static enum Sex {
        FEMALE(0), MALE(1);

        int data;

        Sex(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }
    }

    /**
     * Codes start at 1; writeOSType pairs one of these with an OS version string.
     */
    public static enum OsType {
        OS_TYPE_IOS(1), OS_TYPE_ANDROID(2);

        int data;

        OsType(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }
    }

    /**
     * Single constant with code 0; the same type is the argument of writeStorageSync and of
     * IPaceNotificationListener.onStorageSyncResponse.
     */
    public static enum StoragySyncType {
        STORAGY_SYNC_GPS(0);

        int data;

        StoragySyncType(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }

    }

    /**
     * Authentication codes 0 through 9 in declaration order, used by writeWifiConnection; the
     * int-typed writeWifiConnectionEx takes an authType int instead.
     */
    public static enum WifiAuth {
        WLM_WPA_AUTH_DISABLED(0),
        WLM_WPA_AUTH_NONE(1),
        WLM_WPA_AUTH_PSK(2),
        WLM_WPA2_AUTH_PSK(3),
        WLM_WPA_WPA2_AUTH_PSK(4),
        WLM_WPA_AUTH_ENTERPRISE(5), /**< 802.1X/EAP */
        WLM_WPA2_AUTH_ENTERPRISE(6), /**< 802.1X/EAP */
        WLM_WPA_WPA2_AUTH_ENTERPRISE(7), /**< 802.1X/EAP */
        WLM_WAPI_AUTH_PSK(8),
        WLM_WAPI_AUTH_WAI(9);


        int data;

        WifiAuth(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }
    }


    /**
     * Stage codes 0, 1 and 2 for writeMusicRefresh(MusicRefreshPeriod); the no-argument overload
     * takes none.
     */
    public static enum MusicRefreshPeriod {
        PERIOD_START(0),
        PERIOD_END(1),
        PERIOD_ERROR(2);

        int data;

        MusicRefreshPeriod(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }
    }

    /**
     * Encryption codes 0 through 6, the companion of WifiAuth in writeWifiConnection.
     */
    public static enum WifiEncryption {
        WLM_ENCRYPT_NONE(0),
        WLM_ENCRYPT_WEP(1),
        WLM_ENCRYPT_TKIP(2),
        WLM_ENCRYPT_AES(3),
        WLM_ENCRYPT_TKIP_AES(4),
        WLM_ENCRYPT_WSEC(5),
        WLM_ENCRYPT_FIPS(6);


        int data;

        WifiEncryption(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }
    }

    /**
     * Codes run from 1 to 14 with no gaps; writeSwitch takes one constant plus an on or off flag,
     * e.g. SWITCH_ANCS.getData() is 14.
     */
    public static enum SwtichType {
        SWITCH_HRM_AUTO_DETECE(1),
        SWITCH_RAISE_HAND_SCREEN_ON(2),
        SWITCH_OFF_WRIST_DETECT(3),
        SWITCH_QQ_MSG(4),
        SWITCH_WECHAT_MSG(5),
        SWITCH_SMS(6),
        SWITCH_CALL(7),
        SWITCH_SEDENTARTY(8),
        SWITCH_STEP_AUTOUPLOAD(9),
        SWITCH_BREATH_LED(10),
        SWITCH_SLEEP_DETECT(11),
        SWITCH_NO_DISTURB(12),
        SWITCH_PRIVATE_MODE(13),
        SWITCH_ANCS(14);

        int data;

        SwtichType(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }
    }

    /**
     * Codes run 1 through 40 in order, so a constant's code is its ordinal plus one: MSG_SMS has
     * ordinal 2 and code 3. The trailing comma before the semicolon is legal Java and adds no
     * constant.
     */
    public static enum MessageType {
        MSG_WECHAT(1),
        MSG_QQ(2),
        MSG_SMS(3),
        MSG_CALL_STATE_NEW(4),
        MSG_CCALL_STATE_REJECT(5),
        MSG_CCALL_STATE_OFFHOOK(6),
        MSG_MISS_CALL(7),
        MSG_OTHER(8),
        MSG_UC(9),
        MSG_JINGDONG(10),
        MSG_PINGDUODUO(11),
        MSG_TAOBAO(12),
        MSG_WEIPINGHUI(13),
        MSG_DAZHONGDIANPING(14),
        MSG_JINGRITOUTIAO(15),
        MSG_TENCENTNEWS(16),
        MSG_DOUYIN(17),
        MSG_DIDI(18),
        MSG_QQZONE(19),
        MSG_TIANMAO(20),
        MSG_SINANEWS(21),
        MSG_ELEMA(22),
        MSG_MEITUAN(23),
        MSG_QQBROWSER(24),
        MSG_TIANQI(25),
        MSG_YOUDAOYUNBIJI(26),
        MSG_HANGBANGUANJIA(27),
        MSG_MEIYOU(28),
        MSG_QQMAIL(29),
        MSG_TIXINGSHIXIANG(30),
        MSG_EMAIL(31),
        MSG_MOMO(32),
        MSG_CALENDAR(33),
        MSG_WANGYI(34),
        MSG_ALIPAY(35),
        MSG_OVAL712(36),
        MSG_BAIDU(37),
        MSG_SINAWEBO(38),
        MSG_HANGLVZONGHENG(39),
        MSG_ZIXUANGU(40),;

        int data;

        MessageType(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }
    }

    /**
     * The only enum with a negative code: WEATHER_TYPE_UNKNOW is -1 and the rest run 0 to 15, so
     * each code is its ordinal minus one (WEATHER_TYPE_SUNNY is ordinal 1, code 0); writeWeather
     * pairs one with an int temperature.
     */
    public static enum WeatherType {
        WEATHER_TYPE_UNKNOW(-1),
        WEATHER_TYPE_SUNNY(0),
        WEATHER_TYPE_CLOUDY(1),
        WEATHER_TYPE_OVERCAST(2),
        WEATHER_TYPE_RAIN_LIGHT(3),
        WEATHER_TYPE_RAIN_MODERATE(4),
        WEATHER_TYPE_RAIN_HEAVY(5),
        WEATHER_TYPE_RAIN_STORM(6),
        WEATHER_TYPE_RAIN_SHOWER(7),
        WEATHER_TYPE_RAIN_THUNDERSTORM(8),
        WEATHER_TYPE_SNOW_LIGHT(9),
        WEATHER_TYPE_SNOW_MODERATE(10),
        WEATHER_TYPE_SNOW_HEAVY(11),
        WEATHER_TYPE_SNOW_STORM(12),
        WEATHER_TYPE_MIST(13),
        WEATHER_TYPE_SANDDUST(14),
        WEATHER_TYPE_RAINANDSNOW(15);

        int data;

        WeatherType(int data) {
            this.data = data;
        }

        public int getData() {
            return this.data;
        }
    }

    /**
     * Entry for raw bytes coming from the device, distinct from the Future-returning request
     * methods below.
     */
    public void onNotification(byte[] data);

    public boolean isFactoryTestMode();

    /**
     * Paired with isFactoryTestMode; writeFactoryTest and
     * IPaceNotificationListener.onFactoryTestReturn carry the test bytes.
     */
    public void setFactoryTestMode(boolean factoryTestMode);

    /**
     * Registers the receiver of the events declared in IPaceNotificationListener.
     */
    public void setNofiticationListener(IPaceNotificationListener listener);

    public void setTestListener(IPaceTestListener listener);

    public void setBleDeviceManager(IBleDeviceManager manager);

    public int getMaxSendSize();

    /**
     * Yields a list of strings, while readVersionEx yields a Versions object.
     */
    public Future<List<String>> readVersion();

    public Future<Integer> readBatteryLevel();

    public Future<DeviceInfos> readDeviceInfos();

    public Future<Boolean> readBondState();

    /**
     * writeTime, writeGmtTime and writeAllTime each take an int time and an int time zone; only
     * writeAllTime adds a sync type.
     */
    public Future<Void> writeTime(int timeStamp, int timeZone);

    public Future<Void> writeGmtTime(int gmtTime, int timeZone);

    public Future<Void> writeAllTime(int gmtTime, int timeZone, int synType);

    public Future<Void> writePassword(byte[] pwd, int isPair);

    public Future<Void> writeUserProfile(int height, int weight, int birthday, Sex sex);

    /**
     * History reads share one shape: start and end bounds, an interval and an IProgress, with the
     * result delivered through the Future; readStepHistory, readSleepHistory and the other History
     * reads below follow it.
     */
    public Future<History> readHrmHistory(int start, int end, int interval, IProgress callback);

    public Future<Void> writeHand(Hand hand);

    public Future<Void> writeBond(byte[] pwd, int isPair);

    public Future<Void> writeSwitch(SwtichType type, boolean on);

    public Future<Void> writeStepAim(int target);

    /**
     * The window is given as separate begin and end hour and minute ints, plus an interval and the
     * repeat and enable flags.
     */
    public Future<Void> writeSedentary(int beginHour, int beginMinute, int endHour, int endMinute, int interval, boolean repeat, boolean enable);

    public Future<Void> writeScreenTimeout(int seconds);

    /**
     * Takes the MessageType code, a long GMT timestamp and an IProgress; writeExtendMessage takes
     * prebuilt raw bytes instead of a title and content.
     */
    public Future<Void> writeMessage(String title, String content, MessageType type, long gmtTimestamp, IProgress callback);

    public Future<Void> writeExtendMessage(byte[] rawData, IProgress callback);

    public Future<Void> writeFactoryTest(byte[] data, IProgress callback);

    public Future<Void> writeWeather(WeatherType type, int temp);


    public Future<Void> writeOSType(OsType type, String osVersion);

    public Future<Void> writePhoneNetwork(boolean on, int operator);

    public Future<Void> writeUserAccount(String uuid);

    public Future<Void> writeFactoryReset(int type);

    /**
     * Returns a list of SportsHistory rather than the single History that the other interval reads
     * produce.
     */
    public Future<List<SportsHistory>> readSportsHistory(int start, int end, int interval, IProgress callback);

    /**
     * Enum-typed form; writeWifiConnectionEx takes encryption and authentication as plain ints,
     * for which WifiAuth.WLM_WPA2_AUTH_PSK.getData() gives 3.
     */
    public Future<Void> writeWifiConnection(String apName, String BSSID, WifiEncryption encryptionType, WifiAuth authType, long timeStamp);

    public Future<Void> writeWechatStatus(boolean isPair, boolean isBind);

    public Future<Void> writeWechatAuthCode(int method, String data, long timeStamp, IProgress callback);

    public Future<Void> writeWechatPaymentError(int state);

    public Future<Void> writeBatchSettings(BatchSettings batchSettings);

    public Future<Void> writeHomePlate(int rawData);

    public Future<Integer> readHeartRate();

    public Future<List<PaceMusic>> readMusicList(IProgress callback);

    public Future<Void> deleteMusics(int[] rawData, int musicType);

    /**
     * This overload adds a flag array alongside rawData; both overloads take a musicType int.
     */
    public Future<Void> deleteMusics(int[] flag, int[] rawData, int musicType);

    public Future<Void> writeMusicRefresh();

    public Future<Void> writeMusicRefresh(MusicRefreshPeriod syncPeriod);

    public Future<List<Boolean>> readAlarmSwitch();

    public Future<History> readSedentaryHistory(int start, int end, int interval, IProgress callback);

    public Future<Integer> readDiscSurplus();

    public Future<WatchFaceIdList> readAllWatchfaceId();

    /**
     * Takes a start index and a length alongside the Payment array, plus an update time and an
     * IProgress.
     */
    public Future<Void> writePayment(int index, Payment[] payment, int length, long updateTime, IProgress callback);

    public Future<Integer> readHomePlate();

    public Future<String> readWechatVerification(String token);

    public Future<Void> writeWechatAuth(boolean isOpen);

    public Future<Void> writeWechatRelevancy(boolean isOpen);

    public Future<History> readStepHistory(int start, int end, int interval, IProgress callback);

    public Future<History> readSteprateHistory(int start, int end, int interval, IProgress callback);

    public Future<Void> writeHistoryIntervel(int type, int hour, int minute);

    public Future<History> readSleepHistory(int start, int end, int interval, IProgress callback);

    public Future<History> readRTHrmHistory(int start, int end, int interval, IProgress callback);

    public Future<History> readRTSpeedHistory(int start, int end, int interval, IProgress callback);

    public Future<StepsInfo> readStepsTarget();

    /**
     * addOrUpdateAlarms and replaceAllAlarms take the same arguments, a list of AlarmSettings, an
     * update time and an IProgress; removeAlarms takes only alarm ids as bytes.
     */
    public Future<Void> addOrUpdateAlarms(ArrayList<AlarmSettings> alarms, long updateTime, IProgress callback);

    public Future<Void> replaceAllAlarms(ArrayList<AlarmSettings> alarms, long updateTime, IProgress callback);

    public Future<Void> removeAlarms(ArrayList<Byte> alarmIds);

    /**
     * Returns a list of GpsInfo, while readGPSHistoryEx returns a single PaceGpsResult for the
     * same start, end and interval arguments.
     */
    public Future<List<GpsInfo>> readGPSHistory(int start, int end, int interval, IProgress callback);

    public Future<Integer> writeTestData(int len);

    public Future<Void> writeDfuRequest();

    /**
     * Begin hour, minute and repeat days are passed as bytes, unlike writeSedentary, which takes
     * ints for both its begin and end times.
     */
    public Future<Void> writeNoDisturbModeParams(byte beginHour, byte beginMinute, byte repeatDays, boolean enable);

    public Future<Void> writeWifiDisconnect();

    public Future<Void> writeWifiConnectionEx(String apName, String BSSID, int encryptionType, int authType, long timeStamp);

    public Future<Versions> readVersionEx();

    public Future<PaceGpsResult> readGPSHistoryEx(int start, int end, int interval, IProgress callback);

    public Future<Void> writeElectricAccuracy(int saveMode);

    public Future<Void> writeTest(int type, int start, int end);

    /**
     * Extends writeBond with a uuid string, the same kind of value writeUserAccount takes.
     */
    public Future<Void> writeBondEx(byte[] pwd, int isPair, String uuid);

    public Future<Void> writeRunningAlgoParams(RunningAlgoParam firstParam, RunningAlgoParam secondParam, long updateTime);

    public Future<Void> writeAncsReq(int type);

    /**
     * The type here is the same StoragySyncType that
     * IPaceNotificationListener.onStorageSyncResponse reports.
     */
    public Future<Void> writeStorageSync(int start, int end, StoragySyncType type);

    /**
     * Takes an int timestamp, as writeTime does, while writes such as writeWifiConnection take
     * long timestamps.
     */
    public Future<Void> writeStepAutoReport(boolean onOff, int interval, int timestamp);

}
