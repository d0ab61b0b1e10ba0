/*
 * Runs a sleep measurement through LanraLix.SleepTool() and turns its results into one
 * SleepBeanProImpl report. startMeasure stores the context and device identifiers and binds the
 * callback through init once. It then posts a message that the handler turns into startSleep five
 * seconds later. During a measurement the callback writes times, stage durations and the movement
 * count into shared fields. onComplete combines them into totals and percentages and sends the
 * report to the listener and the health manager, while stopMeasure stops the tool and clears the
 * bound flag so the next start binds again.
 */
package cn.jalvovio.core.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectPortListener;

import com.lanralix.qsleeplib.LanraLix;
import com.lanralix.qsleeplib.imp.SleepResultCallBack;

import java.io.File;

public class QXSleppUtil {


    private final String TAG = this.getClass().getSimpleName();
    /**
     * Single shared instance; the constructor is private, so getInstance is the only way to obtain
     * it.
     */
    private static QXSleppUtil instance;

    private Context mContext;


    private QXSleppUtil() {

    }

    /**
     * Synchronized so that concurrent first calls create just one instance. The Handler field is
     * built at that moment, so the first caller's thread must have a Looper.
     */
    public static synchronized QXSleppUtil getInstance() {
        if (instance == null)
            instance = new QXSleppUtil();
        return instance;
    }

    /**
     * Binds using mContext, so startMeasure must set the context first. The listener is captured
     * by this callback, so a different listener passed to a later startMeasure is ignored until
     * stopMeasure clears isBind.
     */
    private void init(final MiaoConnectPortListener mConnectPortListener) {
        BleLog.i(TAG, "QXSleppUtil===init====");
        LanraLix.SleepTool().bind(mContext, new SleepResultCallBack() {
            @Override
            public void startSleepTime(long time, boolean decide) {
                BleLog.i(TAG, "startSleepTime====" + time);
                // Kept as the decimal text of the reported long, which becomes the report's
                // start_at unchanged.
                start_at = "" + time;
            }

            @Override
            public void stopSleepTime(long time) {
                BleLog.i(TAG, "stopSleepTime====" + time);
                end_at = "" + time;
            }

            @Override
            public void startSleepDuration(int second, boolean decide) {
                BleLog.i(TAG, "startSleepDuration====" + second + "  b=" + decide);
            }

            @Override
            public void sleepDuration(int hour, boolean decide) {
                // Overwritten in onComplete by the sum of the stage durations, so this value never
                // reaches the report.
                duration = hour;
                BleLog.i(TAG, "sleepDuration====" + hour + "  b=" + decide);
            }

            @Override
            public void sleepTimeWarn() {
            }

            @Override
            public void deepSleep(int index, int second, boolean decide) {
                deepTime = second;
                BleLog.i(TAG, "deepSleep====" + index + "  i1=" + second + "  b=" + decide);
            }

            @Override
            public void lightSleep(int index, int second, boolean decide) {
                lightTime = second;
                BleLog.i(TAG, "lightSleep====" + index + "  i1=" + second + "  b=" + decide);
            }

            @Override
            public void wakeDream(int index, int second, boolean decide) {
                BleLog.i(TAG, "wakeDream====" + index + "  i1=" + second + "  b=" + decide);
                awake_duration = second;
            }

            @Override
            public void bodyMovement(int index, boolean decide) {
                movement_times = index;
                BleLog.i(TAG, "bodyMovement====" + index + "  b=" + decide);
            }

            @Override
            public void sleepGrade(int grade) {
                BleLog.i(TAG, "sleepGrade====" + grade);
            }

            @Override
            public void recordSound(File pcm, File wav) {
                BleLog.i(TAG, "recordSound====");
            }

            @Override
            public void onComplete() {
                BleLog.i(TAG, "onComplete====");
                SleepBeanProImpl sleepBeanPro = new SleepBeanProImpl();
                // Totals are recomputed from the stage fields: deep 3600, light 5400 and awake 900
                // seconds give a duration of 9900 and an effective duration of 9000.
                duration = lightTime + deepTime + awake_duration;
                effectDuration = lightTime + deepTime;

                // Guarded against division by zero; with the numbers above, deep rounds to 40 and
                // light to 60. These fields are never reset, so a zero effective total leaves the
                // percentages from an earlier session.
                if (effectDuration != 0) {
                    float f_deep = deepTime * 100.0F / effectDuration;
                    deep_percent = Math.round(f_deep);
                    float f_light = lightTime * 100.0F / effectDuration;
                    light_percent = Math.round(f_light);
                }

                // The awake share is taken over the full duration, so 900 of 9900 seconds rounds
                // 9.09 to 9.
                if (duration != 0) {
                    float f_awake = awake_duration * 100.0F / duration;
                    awake_percent = Math.round(f_awake);
                }

                sleepBeanPro.setEffect_duration(effectDuration);
                sleepBeanPro.setDuration(duration);
                sleepBeanPro.setDeep_duration(deepTime);
                sleepBeanPro.setDeep_percent(deep_percent);
                sleepBeanPro.setLight_duration(lightTime);
                sleepBeanPro.setLight_percent(light_percent);


                sleepBeanPro.setStart_at(start_at);
                sleepBeanPro.setEnd_at(end_at);
                sleepBeanPro.setAwake_duration(awake_duration);
                sleepBeanPro.setAwake_percent(awake_percent);
                // Values this callback never supplies are sent as -1.
                sleepBeanPro.setModerate_duration(-1);
                sleepBeanPro.setModerate_percent(-1);
                sleepBeanPro.setAvg_heart_rate(-1);
                sleepBeanPro.setAvg_breath(-1);
                sleepBeanPro.setApnea_times(-1);
                sleepBeanPro.setApnea_duration(-1);
                sleepBeanPro.setMovement_times(movement_times);
                // The report date is the date at completion rather than the start time, formatted
                // by Utils.getTime in the default time zone.
                sleepBeanPro.setDate_time(Utils.getTime(System.currentTimeMillis() + "", "yyyy-MM-dd"));

                // The report goes first to the listener captured at bind time, then to the health
                // manager with the identifiers from the latest startMeasure.
                mConnectPortListener.onPortDataResponse(DataTypeEnum.DATA_SLEEP_PRO, sleepBeanPro);
                MiaoApplication.getMiaoHealthManager().sendSleepProData(device_sn, device_no, sleepBeanPro);

            }

            @Override
            public void noNoticeWarn() {

            }
        });
        LanraLix.SleepTool().setCheckNotificManager(true);
        LanraLix.SleepTool().setOpenScreenSensor(true);
        LanraLix.SleepTool().setBaseSecond(30);

    }

    private boolean isBind = false;
    private String device_sn;
    private String device_no;
    private int deepTime = 0, deep_percent = 0, lightTime = 0, light_percent = 0, effectDuration = 0, duration = 0,
            awake_duration = 0, awake_percent = 0, movement_times = 0;
    String start_at = "", end_at = "";

    /**
     * Each call overwrites the context and device identifiers, but the callback is bound only
     * while isBind is false. Every call posts one start message, so repeated calls without
     * stopMeasure queue several startSleep calls.
     */
    public void startMeasure(Context context, String device_no, String device_sn, MiaoConnectPortListener mConnectPortListener) {
        BleLog.i(TAG, "startMeasure====" + isBind);
        this.mContext = context;
        this.device_sn = device_sn;
        this.device_no = device_no;
        if (!isBind) {
            init(mConnectPortListener);
            isBind = true;
        }

        Message msg = new Message();
        msg.what = 1;
        // The 5000 ms delay separates binding from startSleep, which then runs on the Handler's
        // thread.
        mHandler.sendMessageDelayed(msg, 5000);
    }

    public void stopMeasure() {
        // Clearing isBind makes the next startMeasure run init and bind again; unBindDevice is
        // separate and is not called here.
        if (LanraLix.SleepTool() != null)
            LanraLix.SleepTool().stopSleep();
        isBind = false;
    }

    public void unBindDevice() {
        LanraLix.SleepTool().unbind();
    }

    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BleLog.i(TAG, "msg=----" + msg.what);

            // Only what == 1, the value that startMeasure posts, starts the tool; other messages
            // are only logged.
            if (msg.what == 1) {
                LanraLix.SleepTool().startSleep(null);
            }
        }
    };


}
