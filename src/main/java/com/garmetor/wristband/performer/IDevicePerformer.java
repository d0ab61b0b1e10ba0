/*
 * Declares the operations an app can run on a connected wristband: listener registration, data
 * sync, starting and stopping real-time health and motion-sensor streams, and cmd_ methods that
 * request or set device state. Each returns a boolean at once, while PerformerListener declares
 * the callbacks for what comes back, such as onResponseBattery for battery level.
 */
package com.garmetor.wristband.performer;

import android.support.annotation.IntDef;

import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandNotification;
import com.garmetor.wristband.bean.config.BloodPressureConfig;
import com.garmetor.wristband.bean.config.DrinkWaterConfig;
import com.garmetor.wristband.bean.config.FunctionConfig;
import com.garmetor.wristband.bean.config.HealthyConfig;
import com.garmetor.wristband.bean.config.NotificationConfig;
import com.garmetor.wristband.bean.config.PageConfig;
import com.garmetor.wristband.bean.config.SedentaryConfig;
import com.garmetor.wristband.bean.config.TurnWristLightingConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

public interface IDevicePerformer {

    /**
     * Codes 0 to 4 for the healthyType argument; HealthyType has SOURCE retention, so only lint
     * rejects other ints, and PerformerListener's real-time callbacks take the same codes without
     * the annotation.
     */
    int HEALTHY_TYPE_HEART_RATE = 0;
    int HEALTHY_TYPE_OXYGEN = 1;
    int HEALTHY_TYPE_BLOOD_PRESSURE = 2;
    int HEALTHY_TYPE_RESPIRATORY_RATE = 3;
    int HEALTHY_TYPE_ECG = 4;

    @IntDef({HEALTHY_TYPE_HEART_RATE, HEALTHY_TYPE_OXYGEN,
            HEALTHY_TYPE_BLOOD_PRESSURE, HEALTHY_TYPE_RESPIRATORY_RATE, HEALTHY_TYPE_ECG})
    @Retention(RetentionPolicy.SOURCE)
    @interface HealthyType {
    }

    /**
     * Registered listeners are the receivers of the PerformerListener callbacks; removal takes the
     * same instance that was added.
     */
    void addPerformerListener(PerformerListener listener);

    void removePerformerListener(PerformerListener listener);


    boolean syncData();

    /**
     * The listener's onOpen, onResult and onClose healthy callbacks carry this same type code, and
     * closeHealthyRealTimeData takes it to stop that stream.
     */
    boolean openHealthyRealTimeData(@HealthyType int healthyType);

    boolean closeHealthyRealTimeData(@HealthyType int healthyType);

    /**
     * Every cmd_ method has a matching CommandType code in PerformerListener for use with
     * onCommandSend.
     */
    boolean cmd_requestWristbandVersion();

    boolean cmd_requestAlarmList();

    boolean cmd_setAlarmList(List<WristbandAlarm> dataList);

    boolean cmd_requestNotificationConfig();

    boolean cmd_setNotificationConfig(NotificationConfig config);

    boolean cmd_requestWristbandConfig();

    boolean cmd_requestBattery();

    boolean openGSensor();

    boolean closeGSensor();

    boolean cmd_findWristband();

    boolean cmd_setUserInfo(boolean male, Date birthday, int height, int weight);

    boolean cmd_setWeather(int charging, int temperature, String weatherImageJsonKey);

    boolean cmd_setWearWay(boolean leftWear);

    boolean cmd_setFunctionConfig(FunctionConfig config);

    boolean cmd_setPageConfig(PageConfig config);

    boolean cmd_requestEnterOTA();

    boolean userUnBind();

    boolean cmd_setHealthyConfig(HealthyConfig config);

    boolean cmd_setDrinkWaterConfig(DrinkWaterConfig config);

    boolean cmd_setSedentaryConfig(SedentaryConfig config);

    boolean cmd_setBloodPressureConfig(BloodPressureConfig config);

    boolean cmd_setCameraStatus(boolean status);

    boolean cmd_exitSleepMonitor();

    boolean cmd_setLanguage(byte langId);

    boolean cmd_setTurnWristLightingConfig(TurnWristLightingConfig config);

    boolean cmd_sendWristbandNotification(WristbandNotification notification);

}
