/*
 * Drives health-data synchronization with a connected device through the Protocol and
 * ProtocolUtils singletons. startSyncHealthData checks the connection and resets the offsets when
 * the parsed current time exceeds the saved value. It then sets a day offset for each data type
 * the stored FunctionInfos supports, and starts the health sync unless one is already marked as
 * running. Before starting, it sets the device clock and delays the start by one second if
 * SYN_TIME is more than an hour old or isSetTimeBeforeSyn is set. reSyncHealthData repeats that
 * start while isSyncHealth stays true, counting attempts in syncHealthCount, which only
 * startSyncHealthData resets.
 */
package com.solmeza.multi.presenter;

import android.os.Handler;

import com.solmeza.multi.event.stat.EventStat;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.nativeprotocol.ProtocolError;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.MessageType;
import com.solmeza.multi.util.SPUtils;
import com.solmeza.multi.util.TimeUtils;

import java.util.Date;

public class SynchPresenter {

    public static final String SYN_TIME = "SYN_TIME"; // 系统时间
    /**
     * Retry counter shared by reSyncHealthData and startSyncHealthData; it goes back to 0 only
     * when startSyncHealthData begins a new sync.
     */
    private int syncHealthCount = 0;
    /**
     * Data-type codes passed as the first argument of SetSyncHealthOffset to choose which offset
     * is set.
     */
    public static int SYNC_HEALTH_SPORT_DATA = 0;
    public static int SYNC_HEALTH_SLEEP_DATA = 1;
    public static int SYNC_HEALTH_HEART_RATE_DATA = 2; // 心率
    public static int SYNC_HEALTH_BLOOD_PRESSED_DATA = 3;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this presenter, so the
     * delayed sync starts run on that thread.
     */
    private Handler mHandler = new Handler();

    public SynchPresenter() {
    }

    /**
     * sync sport data, unit : day.
     *
     * [注: 同步运动数据以天为单位, 当有新的一天的数据产生时，app务必发现偏移日期向前重置一天!]
     * 即: 在第一次同步运动数据时，offset置为0，更新时间偏移量集合为今天! 第二次同步数据为昨天...
     * 第三次同步数据为前天…
     *
     * @param offsetIndex
     */
    public int syncHealthSportData(int offsetIndex) {
        // Each syncHealth*Data method follows this pattern: when connected it returns the
        // SetSyncHealthOffset result, otherwise it returns the availability status from
        // isAvailable.
        if (ProtocolUtils.getInstance().isConnectSuccess()) {
            return Protocol.getInstance().SetSyncHealthOffset(SYNC_HEALTH_SPORT_DATA, offsetIndex);
        } else {
            return ProtocolUtils.getInstance().isAvailable();
        }
    }

    /**
     * sync sleep data, unit : day.
     *
     * [注: 同步睡眠数据以天为单位, 当有新的一天的数据产生时，app务必发现偏移日期向前重置一天!]
     * 即: 在第一次同步运动数据时，offset置为0，更新时间偏移量集合为今天! 第二次同步数据为昨天...
     * 第三次同步数据为前天…
     *
     * @param offsetIndex
     */

    public int syncHealthSleepData(int offsetIndex) {
        if (ProtocolUtils.getInstance().isConnectSuccess()) {
            return Protocol.getInstance().SetSyncHealthOffset(SYNC_HEALTH_SLEEP_DATA, offsetIndex);
        } else {
            return ProtocolUtils.getInstance().isAvailable();
        }
    }

    /**
     * sync heart rate data, unit : day.
     *
     * [注: 同步心率数据以天为单位, 当有新的一天的数据产生时，app务必发现偏移日期向前重置一天!]即:
     * 在第一次同步运动数据时，offset置为0，更新时间偏移量集合为今天! 第二次同步数据为昨天... 第三次同步数据为前天…
     *
     * @param offsetIndex
     */
    public int syncHealthHeartRateData(int offsetIndex) {
        if (ProtocolUtils.getInstance().isConnectSuccess()) {
            return Protocol.getInstance().SetSyncHealthOffset(SYNC_HEALTH_HEART_RATE_DATA, offsetIndex);
        } else {
            // Only the heart-rate variant also logs a message when the device is not connected.
            ProtocolUtils.getInstance().showMessage("设置分段同步心率数据失败", MessageType.TYPE_SYNC_HEALTH);
            return ProtocolUtils.getInstance().isAvailable();
        }
    }

    /**
     * Private, and reached only from startSyncHealthData when the device reports blood-pressure
     * support.
     */
    private int syncHealthBloodPressedData(int offsetIndex) {
        if (ProtocolUtils.getInstance().isConnectSuccess()) {
            return Protocol.getInstance().SetSyncHealthOffset(SYNC_HEALTH_BLOOD_PRESSED_DATA, offsetIndex);
        } else {
            return ProtocolUtils.getInstance().isAvailable();
        }
    }

    /**
     * First data start sync: starts syncing the device config info.
     */
    public int firstStartSyncHealthData() {
        ProtocolUtils.getInstance().showMessage("[firstStartSyncHealthData] start");
        if (ProtocolUtils.getInstance().isConnectSuccess()) {
            Protocol.getInstance().sysConfi = true;
            return Protocol.getInstance().StartSyncConfigInfo();
        } else {
            return ProtocolUtils.getInstance().isAvailable();
        }
    }

    /**
     * 尝试重新同步，条件是正在健康同步中的时候, {@link Protocol#isSyncHealth}
     */

    public void reSyncHealthData() {

        // Retries happen only while a health sync is marked as running; once isSyncHealth is
        // cleared, every call returns at once.
        if (!Protocol.getInstance().isSyncHealth) {
            return;
        }
        // syncHealthCount counts the retries made since startSyncHealthData last reset it to 0.
        if (syncHealthCount > 3) {
            // Clearing the flag makes the guard above stop later retries. With the counter
            // starting at 0, four retries pass (0→1→2→3→4), and the fifth call, seeing 4 > 3, ends
            // the cycle.
            Protocol.getInstance().isSyncHealth = false;
            return;
        }
        // The counter rises before the connection and bind checks, so a retry that returns early
        // because the device is disconnected or unbound still uses up an attempt.
        syncHealthCount++;

        if (!ProtocolUtils.getInstance().isConnectSuccess()) {
            return;
        }

        // 是否绑定设备
        if (!BleSharedPreferences.getInstance().getIsBind()) {
            return;
        }
        // 保证1小时同步一次 系统时间;
        long synTime = (long) SPUtils.get(SYN_TIME, 0l); // 上次同步的系统时间;
        Protocol.getInstance().setIsSyncHealth(true);
        // Time is kept in seconds to match the SYN_TIME value stored below, and the window is 3600
        // seconds. Example: with synTime 1000, a current time of 4000 gives 3000 ≤ 3600 and starts
        // at once, while 4700 sets the clock first. The default SYN_TIME of 0 always forces the
        // clock branch.
        long currentTime = System.currentTimeMillis() / 1000; // 当前的系统时间;
        if (currentTime - synTime <= 60 * 60l && !ProtocolUtils.getInstance().isSetTimeBeforeSyn) {
            Protocol.getInstance().StartSyncHealthData();
        } else {
            ProtocolUtils.getInstance().isSetTimeBeforeSyn = false;
            SPUtils.put(SYN_TIME, currentTime);
            // The clock command goes out first, and StartSyncHealthData is posted 1000 ms later so
            // the sync follows it; the result of this delayed start is not checked here.
            ProtocolUtils.getInstance().setClock();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Protocol.getInstance().StartSyncHealthData();
                }
            }, 1000);
        }
    }

    /**
     * Start Sync health data.
     * Sets the sync offsets for the supported data types, then starts the health sync;
     * the device clock is set first if it was not set within the last hour.
     *
     * @return 0 when connected, otherwise the availability status
     */
    public int startSyncHealthData() {
        if (ProtocolUtils.getInstance().isConnectSuccess()) {

            // Integer.parseInt throws NumberFormatException if the formatted time holds anything
            // other than an int-sized number.
            String format = TimeUtils.getCurTimeFormat(new Date());
            int intFormat = Integer.parseInt(format);
            if (intFormat > BleSharedPreferences.getInstance().getSaveTime()) {
                // Offsets are reset only when the parsed current value is strictly greater than
                // the value saved in BleSharedPreferences.
                ProtocolUtils.getInstance().resetOffset();
            }
            // getFunctionInfosByDb may return null; then no offsets are set here.
            FunctionInfos functionInfos = ProtocolUtils.getInstance().getFunctionInfosByDb();

            // Must be sync sport data. sportOffsetIndex = how many days do you
            // want to sync?
            boolean isSportSync = functionInfos != null && functionInfos.stepCalculation;
            // The return values of the offset calls below are ignored, so a failed offset does not
            // stop the sync from starting.
            if (isSportSync) {
                int sportOffsetIndex = BleSharedPreferences.getInstance().getSportOffsetIndex();
                syncHealthSportData(sportOffsetIndex);
            }

            boolean isSleepSync = functionInfos != null && functionInfos.sleepMonitor;

            boolean isHearRateSync = functionInfos != null && functionInfos.heartRate;
            if (isHearRateSync) {
                int heartRateOffsetIndex = BleSharedPreferences.getInstance().getHeartRateOffsetIndex();
                syncHealthHeartRateData(heartRateOffsetIndex);
            }

            boolean isBloodPressedSync = functionInfos != null && functionInfos.BloodPressure;
            if (isBloodPressedSync) {
                int bloodPressedOffsetIndex = BleSharedPreferences.getInstance().getBloodPressedOffsetIndex();
                syncHealthBloodPressedData(bloodPressedOffsetIndex);
            }
            // 当不是同步健康数据的时候，再去同步健康数据；
            if (!Protocol.getInstance().isSyncHealth) {
                // The retry counter resets only when a new sync actually begins; if one is already
                // running, the offsets above are still set but no second start is issued.
                syncHealthCount = 0;
                // 保证1小时同步一次 系统时间;
                long synTime = (long) SPUtils.get(SYN_TIME, 0l); // 上次同步的系统时间;
                Protocol.getInstance().setIsSyncHealth(true);
                long currentTime = System.currentTimeMillis() / 1000; // 当前的系统时间;
                if (currentTime - synTime <= 60 * 60l && !ProtocolUtils.getInstance().isSetTimeBeforeSyn) {
                    int syncState = Protocol.getInstance().StartSyncHealthData();
                    // Any code that ProtocolError.valueOf does not map to SUCCESS is reported to
                    // EventStat with the raw code, e.g. "error:5".
                    if (ProtocolError.SUCCESS != ProtocolError.valueOf(syncState)) {
                        EventStat.onSyncFailed("sync_health", "error:" + syncState);
                    }
                } else {
                    ProtocolUtils.getInstance().isSetTimeBeforeSyn = false;
                    SPUtils.put(SYN_TIME, currentTime);
                    ProtocolUtils.getInstance().setClock();
                    // This is the same one-second delayed start as in reSyncHealthData, but here a
                    // failed result is also reported to EventStat.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int syncState = Protocol.getInstance().StartSyncHealthData();
                            if (ProtocolError.SUCCESS != ProtocolError.valueOf(syncState)) {
                                EventStat.onSyncFailed("sync_health", "error:" + syncState);
                            }
                        }
                    }, 1000);
                }
            }

            // Returns 0 once connected, whatever the offset calls or the sync start returned;
            // failures show up only through EventStat.
            return 0;
        } else {
            ProtocolUtils.getInstance().showMessage("[startSyncHealthData] failed, connect status is failed.", MessageType.TYPE_SYNC_HEALTH);
            return ProtocolUtils.getInstance().isAvailable();
        }
    }
}
