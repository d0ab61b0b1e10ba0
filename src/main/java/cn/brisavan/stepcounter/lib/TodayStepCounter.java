/*
 * Turns the boot-relative cumulative step counter into today's steps and persists them. Each event
 * first decides whether a new day has started or the counter has gone back. It then sets steps =
 * counter - offset and saves the date, offset, last counter and steps, so a later instance can
 * resume. The listener gets onStepCounterClean when the day changes and onChangeStepCounter with
 * the new total on every event.
 */
package cn.brisavan.stepcounter.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 用计步传感器(TYPE_STEP_COUNTER)计算今天的步数。传感器给出开机以来的累计步数，
 * 今天的步数 = 累计步数 - 今天开始时的累计步数(偏移)。偏移、日期和上次累计步数保存在 SharedPreferences 中，
 * 换天时重新计数，关机重启(累计步数变小)后接着今天已有的步数计数。
 */
public class TodayStepCounter implements SensorEventListener {

    private static final String SP_NAME = "today_step_counter";
    private static final String KEY_TODAY = "today";
    private static final String KEY_OFFSET = "step_offset";
    private static final String KEY_LAST_COUNTER = "last_counter";
    private static final String KEY_CURRENT_STEP = "current_step";

    private final SharedPreferences sp;
    private final OnStepCounterListener mOnStepCounterListener;
    /**
     * true: 服务停止期间已经换天，下一次传感器数据开始新的一天
     */
    private boolean mSeparate;
    /**
     * true: 手机刚重启，传感器累计步数从0开始，今天已有的步数要接着算
     */
    private boolean mBoot;
    private int sOffsetStep;
    private int sCurrStep;
    private int sLastCounter;
    private String mTodayDate;

    public TodayStepCounter(Context context, OnStepCounterListener onStepCounterListener, boolean separate, boolean boot) {
        this.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        this.mOnStepCounterListener = onStepCounterListener;
        this.mSeparate = separate;
        this.mBoot = boot;
        mTodayDate = sp.getString(KEY_TODAY, null);
        sOffsetStep = sp.getInt(KEY_OFFSET, -1);
        // -1 means nothing is stored. With sLastCounter at -1, the counter < sLastCounter test
        // cannot fire on the first event.
        sLastCounter = sp.getInt(KEY_LAST_COUNTER, -1);
        // Stored steps are reused only if they were saved today. Otherwise the count is 0 until
        // the first event starts the day.
        sCurrStep = DateUtils.getTodayDate().equals(mTodayDate) ? sp.getInt(KEY_CURRENT_STEP, 0) : 0;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            return;
        }
        int counter = (int) event.values[0];
        String today = DateUtils.getTodayDate();
        if (mSeparate || mTodayDate == null || !today.equals(mTodayDate)) {
            // 新的一天（或第一次计步）：从当前累计步数开始计
            mSeparate = false;
            mBoot = false;
            // An offset equal to this counter makes the current event yield 0 steps. mBoot is
            // cleared as well, since the new offset already matches the current counter.
            sOffsetStep = counter;
            mTodayDate = today;
            sCurrStep = 0;
            if (mOnStepCounterListener != null) {
                mOnStepCounterListener.onStepCounterClean();
            }
        } else if (mBoot || counter < sLastCounter) {
            // 重启后累计步数从0重新开始：接着今天已有的步数
            mBoot = false;
            // The offset becomes minus today's steps, so counter - offset adds the new counter to
            // them. For example, 3000 steps before a reboot and a counter of 50 afterwards gives
            // 3050. A counter smaller than the last one is treated the same way.
            sOffsetStep = -sCurrStep;
        }
        sLastCounter = counter;
        sCurrStep = counter - sOffsetStep;
        // apply() writes in the background, and the fields of this instance remain the values in
        // use.
        sp.edit().putString(KEY_TODAY, mTodayDate).putInt(KEY_OFFSET, sOffsetStep)
                .putInt(KEY_LAST_COUNTER, sLastCounter).putInt(KEY_CURRENT_STEP, sCurrStep).apply();
        Logger.d("TodayStepCounter", "counter=" + counter + " offset=" + sOffsetStep + " step=" + sCurrStep);
        if (mOnStepCounterListener != null) {
            mOnStepCounterListener.onChangeStepCounter(sCurrStep);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 今天的步数（换天后、还没有新的传感器数据时为0）
     */
    public synchronized int getCurrentStep() {
        // After midnight with no new event yet, the stored count is hidden rather than reset.
        return DateUtils.getTodayDate().equals(mTodayDate) ? sCurrStep : 0;
    }
}
