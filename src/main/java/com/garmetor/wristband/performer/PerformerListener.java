/*
 * Callback contract for what a wristband link reports back: whether a sent command went out,
 * events the device starts on its own such as find-phone or camera shutter, streamed real-time
 * health and motion-sensor samples, replies to configuration requests, and the stages and output
 * of a data sync. Command type codes tie onCommandSend to the IDevicePerformer cmd_ method
 * involved, and sync codes tell how a sync began.
 */
package com.garmetor.wristband.performer;

import android.support.annotation.IntDef;

import com.garmetor.wristband.bean.EcgBean;
import com.garmetor.wristband.bean.SleepTotalData;
import com.garmetor.wristband.bean.SyncRawData;
import com.garmetor.wristband.bean.TodayTotalData;
import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.WristbandVersion;
import com.garmetor.wristband.bean.config.NotificationConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface PerformerListener {

    /**
     * TYPE_NONE is 0 and codes 1 to 23 match the 23 cmd_ methods of IDevicePerformer one to one
     * with no gaps, so a new command would take 24 and must also be added to CommandType.
     */
    int TYPE_NONE = 0;
    int TYPE_REQUEST_ENTER_OTA = 1;
    int TYPE_SET_ALARM_LIST = 2;
    int TYPE_REQUEST_ALARM_LIST = 3;
    int TYPE_REQUEST_NOTIFICATION_CONFIG = 4;
    int TYPE_SET_NOTIFICATION_CONFIG = 5;
    int TYPE_SET_USER_INFO = 6;
    int TYPE_REQUEST_WRISTBAND_VERSION = 7;
    int TYPE_SET_WEAR_WAY = 8;
    int TYPE_REQUEST_WRISTBAND_CONFIG = 9;
    int TYPE_REQUEST_BATTERY = 10;
    int TYPE_SET_PAGE_CONFIG = 11;
    int TYPE_SET_FUNCTION_CONFIG = 12;
    int TYPE_SET_HEALTHY_CONFIG = 13;
    int TYPE_SET_DRINK_WATER_CONFIG = 14;
    int TYPE_SET_SEDENTARY_CONFIG = 15;
    int TYPE_SET_BLOOD_PRESSURE_CONFIG = 16;
    int TYPE_FIND_WRISTBAND = 17;
    int TYPE_SET_WEATHER = 18;
    int TYPE_SET_CAMERA_STATUS = 19;
    int TYPE_EXIT_SLEEP_MONITOR = 20;
    int TYPE_SET_LANGUAGE = 21;
    int TYPE_SET_TURN_WRIST_CONFIG = 22;
    int TYPE_SEND_WRISTBAND_NOTIFICATION = 23;

    /**
     * SOURCE retention means this only guides lint on commandType arguments; nothing checks the
     * int at run time, and a code left out of this list draws a lint warning where it is passed.
     */
    @IntDef({TYPE_NONE, TYPE_REQUEST_ENTER_OTA, TYPE_SET_ALARM_LIST,
            TYPE_REQUEST_ALARM_LIST, TYPE_REQUEST_NOTIFICATION_CONFIG,
            TYPE_SET_NOTIFICATION_CONFIG, TYPE_SET_USER_INFO,
            TYPE_REQUEST_WRISTBAND_VERSION, TYPE_SET_WEAR_WAY,
            TYPE_REQUEST_WRISTBAND_CONFIG, TYPE_REQUEST_BATTERY,
            TYPE_SET_PAGE_CONFIG, TYPE_SET_FUNCTION_CONFIG,
            TYPE_SET_HEALTHY_CONFIG, TYPE_SET_DRINK_WATER_CONFIG,
            TYPE_SET_SEDENTARY_CONFIG, TYPE_SET_BLOOD_PRESSURE_CONFIG,
            TYPE_FIND_WRISTBAND, TYPE_SET_WEATHER,
            TYPE_SET_CAMERA_STATUS, TYPE_EXIT_SLEEP_MONITOR, TYPE_SET_LANGUAGE,
            TYPE_SET_TURN_WRIST_CONFIG, TYPE_SEND_WRISTBAND_NOTIFICATION})
    @Retention(RetentionPolicy.SOURCE)
    @interface CommandType {}

    //==========================================[Common]========================================
    void onCommandSend(boolean result, @CommandType int commandType);

    /**
     * Device-started events with no matching request in IDevicePerformer; these three carry no
     * payload.
     */
    void onFindPhone();

    void onHungUpPhone();

    void onCameraTakePhoto();

    /**
     * Carries a result flag for unbinding; userUnBind has no CommandType code that onCommandSend
     * could report.
     */
    void onUserUnBind(boolean result);

    //==========================================[Realtime control]========================================
    void onOpenHealthyRealTimeData(int healthyType, boolean result);

    /**
     * healthyType uses the HEALTHY_TYPE codes of IDevicePerformer, but is not annotated here, so
     * lint does not check values passed to it.
     */
    void onResultHealthyRealTimeData(int healthyType, int state, int notProgress,
                                     int progress, int value);

    /**
     * ECG samples come as raw bytes through their own callback rather than as the int value above.
     */
    void onResultEcgRealTimeData(byte[] ecgData);

    void onCloseHealthyRealTimeData(int healthyType);

    void onOpenGSensor(boolean result);

    void onResultGSensor(byte[] gSensorData);

    void onCloseGSensor();

    //==========================================[Realtime control end]========================================

    //==========================================[Config]========================================
    void onResponseAlarmList(List<WristbandAlarm> data);

    void onResponseNotificationConfig(NotificationConfig data);

    void onResponseWristbandVersion(WristbandVersion data);

    void onResponseWristbandConfig(WristbandConfig data);

    void onResponseBattery(int level, int charging);

    void onResponseEnterOTA(boolean success, int type);
    //==========================================[Config End]========================================


    //==========================================[Data]========================================

    int SYNC_FAILED_OTHERS = 3;
    /**
     * Codes for onSyncDataStart: 0 means the sync started, and 1 to 3 name failures; they form a
     * separate set from CommandType even where the numbers overlap.
     */
    int SYNC_FAILED_ECG_SAVING = 2;
    int SYNC_FAILED_ECG_CHECKING = 1;
    int SYNC_STARTED = 0;

    @IntDef(value = {SYNC_STARTED, SYNC_FAILED_ECG_CHECKING, SYNC_FAILED_ECG_SAVING, SYNC_FAILED_OTHERS})
    @Retention(RetentionPolicy.SOURCE)
    @interface SyncResult {
    }

    /**
     * checkResult takes a SyncResult code; lint flags other ints passed here.
     */
    void onSyncDataStart(@SyncResult int checkResult);

    void onSyncDataEnd(boolean success);

    /**
     * Sync output is split by kind over these four callbacks: raw records, ECG records, sleep
     * totals and a single today-total object.
     */
    void onSyncDataResult(List<SyncRawData> rawDataList);

    void onSyncDataEcgResult(List<EcgBean> dataList);

    void onSyncDataSleepTotalData(List<SleepTotalData> dataList);

    void onSyncDataTodayTotalData(TodayTotalData data);


    //==========================================[Data end]========================================

}
