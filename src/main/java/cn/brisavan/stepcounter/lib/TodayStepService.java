/*
 * Runs step counting as a background service. onCreate attaches a TodayStepCounter to the step
 * counter sensor, with this service as its listener. Each total the counter reports passes through
 * saveStep into TodayStepDBHelper and the ongoing notification. The binder answers from the live
 * counter or from database rows rendered as JSON. The counter and helper exist from onCreate until
 * onDestroy, and the binder calls rely on them.
 */
package cn.brisavan.stepcounter.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 后台计步服务：TodayStepCounter 注册在计步传感器上，每天的步数存入数据库，
 * 通知栏显示今天的步数，绑定后通过 ISportStepInterface 查询。
 */
public class TodayStepService extends Service implements OnStepCounterListener {

    private static final String CHANNEL_ID = "today_step";
    private static final int NOTIFY_ID = 1000;

    private TodayStepDBHelper mTodayStepDBHelper;
    private TodayStepCounter mStepCounter;
    private SensorManager mSensorManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mTodayStepDBHelper = new TodayStepDBHelper(getApplicationContext());
        // separate and boot are both false, so a day change or reboot is detected only from the
        // stored date and from a counter smaller than the last one.
        mStepCounter = new TodayStepCounter(getApplicationContext(), this, false, false);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor countSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (countSensor != null) {
            // Without a sensor the service keeps running but no events arrive, so getCurrentStep
            // keeps returning the stored value for today, or 0.
            mSensorManager.registerListener(mStepCounter, countSensor, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            Logger.e("TodayStepService", "no step counter sensor");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, which registers
        // the sensor listener again in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public void onDestroy() {
        // Sensor callbacks are stopped before the database helper they write through is closed.
        mSensorManager.unregisterListener(mStepCounter);
        mTodayStepDBHelper.close();
        super.onDestroy();
    }

    @Override
    public void onStepCounterClean() {
        // 换天：随后的 onChangeStepCounter 记下新一天的步数
    }

    @Override
    public void onChangeStepCounter(int steps) {
        saveStep(steps);
    }

    private void saveStep(int steps) {
        TodayStepData data = new TodayStepData();
        data.setToday(DateUtils.getTodayDate());
        data.setDate(System.currentTimeMillis());
        data.setStep(steps);
        // A row is inserted and the notification refreshed only when isExist finds no match.
        // Otherwise the event changes neither.
        if (!mTodayStepDBHelper.isExist(data)) {
            mTodayStepDBHelper.insert(data);
            updateNotification(steps);
        }
    }

    private void updateNotification(int steps) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel. Creating an existing channel again has no
        // effect, so it is done on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.ic_notification_default)
                .setContentTitle(getString(R.string.title_notification_bar))
                .setContentText(steps + " 步")
                .setOngoing(true);
        manager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * 每条记录：date_str(yyyy-MM-dd)、stepNum、distance(步数×0.6)、sportDate(记录时间，毫秒)
     */
    private static String toJson(List<TodayStepData> list) {
        JSONArray array = new JSONArray();
        // A JSONException stops the loop, and the records added before it are still returned. As
        // the doc above gives, 1000 steps yields a distance of 600.0.
        try {
            for (TodayStepData data : list) {
                JSONObject object = new JSONObject();
                object.put("date_str", data.getToday());
                object.put("stepNum", data.getStep());
                object.put("distance", data.getStep() * 0.6);
                object.put("sportDate", data.getDate());
                array.put(object);
            }
        } catch (JSONException e) {
            Logger.e("TodayStepService", e.toString());
        }
        return array.toString();
    }

    /**
     * Binder methods run on binder threads. getCurrentStep is synchronized with onSensorChanged,
     * so it never reads a half-updated count.
     */
    private final ISportStepInterface.Stub mIBinder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            return mStepCounter.getCurrentStep();
        }

        @Override
        public String getTodaySportStepArray() {
            return toJson(mTodayStepDBHelper.getQueryAll());
        }

        @Override
        public boolean deleteCacheData(long time) {
            // time is passed straight to deleteData, and its result is returned unchanged.
            return mTodayStepDBHelper.deleteData(time);
        }

        @Override
        public String getTodaySportStepArrayByDate(String date) {
            return toJson(mTodayStepDBHelper.getStepListByDate(date));
        }

        @Override
        public String getTodaySportStepArrayByStartDateAndDays(String startDate, int days) {
            return toJson(mTodayStepDBHelper.getStepListByStartDateAndDays(startDate, days));
        }
    };
}
