/*
 * Turns sport-session messages exchanged with a connected device into listener callbacks, and
 * keeps the stored activity record for the current session up to date. Each handler takes a JSON
 * result string and a code, parses the string into its reply type (or uses null when it is empty),
 * and posts a task on mHandler that passes the reply and code to every ProtocalCallBack registered
 * with Protocol. Device-start, app-start, ongoing and end messages also touch shared state held by
 * ProtocolUtils: the start stamp of the current session and the activity record stored under it. A
 * session is expected to run start, then ongoing updates, then end, because the ongoing and end
 * handlers look up the record through the stamp that a start set.
 */
package com.solmeza.multi.presenter;

import android.text.TextUtils;

import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.config.Constants;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.entity.SwitchDataAppBleEnd;
import com.solmeza.multi.entity.SwitchDataAppBlePause;
import com.solmeza.multi.entity.SwitchDataAppBleRestore;
import com.solmeza.multi.entity.SwitchDataAppEndReply;
import com.solmeza.multi.entity.SwitchDataAppIngReply;
import com.solmeza.multi.entity.SwitchDataAppPauseReply;
import com.solmeza.multi.entity.SwitchDataAppRestoreReply;
import com.solmeza.multi.entity.SwitchDataAppStartReply;
import com.solmeza.multi.entity.SwitchDataBleEnd;
import com.solmeza.multi.entity.SwitchDataBleIng;
import com.solmeza.multi.entity.SwitchDataBlePause;
import com.solmeza.multi.entity.SwitchDataBleRestore;
import com.solmeza.multi.entity.SwitchDataBleStart;
import com.solmeza.multi.nativedatabase.ActivityData;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.GsonUtil;
import com.solmeza.multi.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single shared instance whose handlers are called with already-received protocol results; the
 * posting on mHandler comes from SwitchDataBasePresenter.
 */
public class SwitchDataPresenter extends SwitchDataBasePresenter {

    /**
     * Created lazily by getInstance; the private constructor stops any other instance from being
     * made.
     */
    private static SwitchDataPresenter instance;

    private SwitchDataPresenter() {
    }

    /**
     * Synchronized, so two threads calling this for the first time at once cannot each build their
     * own instance.
     */
    public static synchronized SwitchDataPresenter getInstance() {
        if (instance == null) {
            instance = new SwitchDataPresenter();
        }
        return instance;
    }

    /**
     * Fetched again on each use rather than cached, so each dispatch sees the current listener
     * list held by Protocol. Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that
     * registers or unregisters during a dispatch does not disturb the loop in progress.
     */
    private CopyOnWriteArrayList<ProtocalCallBack> getCallBacks() {
        return Protocol.getInstance().getProtocalCallBack();
    }

    /**
     * app通知设备运动开始
     */
    public void appSwitchDataStartReply(String result, final int code) {
        // The base-class start flag is set before the result is checked, so it is set even when
        // the reply is empty and listeners receive null.
        setAppStart();
        final SwitchDataAppStartReply switchDataAppStartReply =
                !TextUtils.isEmpty(result) ? GsonUtil.analysisJsonToObject(result, SwitchDataAppStartReply.class) : null;
        if (!TextUtils.isEmpty(result)) {
            // A return code of 1 or 2 discards the record stored under the current session stamp
            // and clears the stamp to 0, so no later ongoing or end message can update that
            // record. Any other code keeps both.
            if (switchDataAppStartReply.getRet_code() == 1 || switchDataAppStartReply.getRet_code() == 2) {
                ProtocolUtils.getInstance().deleteActivityData(ProtocolUtils.getInstance().getActivityDataTime());
                ProtocolUtils.getInstance().setActivityDataTime(0L);
            }
        }
        // Listeners are called from a task posted on mHandler, not from the caller's stack, and
        // they run after the stored data has changed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataAppStart(switchDataAppStartReply, code);
                    }
                }
            }
        });
    }

    /**
     * 设备通知，运动ing
     */
    public void appSwitchDataIngReply(final String result, final int code) {
        // An empty result skips all storage work; listeners still get a null reply with the
        // original code.
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataAppIng(null, code);
                        }
                    }
                }
            });
            return;
        }

        final SwitchDataAppIngReply switchDataAppIngReply =
                GsonUtil.analysisJsonToObject(result, SwitchDataAppIngReply.class);
        // Reads the record stored under the stamp set by bleSwitchDataStartReply; if no start set
        // one, or it was reset to 0, nothing is updated and only the callback runs.
        ActivityData data = ProtocolUtils.getInstance().getActivityData(ProtocolUtils.getInstance().getActivityDataTime());
        if (data != null) {
            // The stored record keeps the session as JSON, so it is parsed back into SportData,
            // changed, and written back whole by updateActivityData.
            SportData sportData = GsonUtil.analysisJsonToObject(data.getActivityData(), SportData.class);
            if (sportData.getHr() != null) {
                // Heart-rate samples are recorded only when interval_second is non-zero. They are
                // keyed by serial number, so a repeated serial overwrites the earlier value. For
                // example, serial 3 with value 92 stores 3→92, and a later serial 3 with 95
                // replaces it.
                if (switchDataAppIngReply.getInterval_second() != 0) {
                    Map hrMap = sportData.getHr();
                    hrMap.put(switchDataAppIngReply.getHr_value_serial(), switchDataAppIngReply.getHr_value());
                    sportData.setHr(hrMap);
                }
            } else {
                if (switchDataAppIngReply.getInterval_second() != 0) {
                    Map hrMap = new HashMap<>();
                    hrMap.put(switchDataAppIngReply.getHr_value_serial(), switchDataAppIngReply.getHr_value());
                    sportData.setHr(hrMap);
                }
            }
            // Step, calorie and distance values replace the stored ones rather than being added to
            // them, so each message carries running totals.
            sportData.setStep(switchDataAppIngReply.getStep());
            sportData.setCalories(switchDataAppIngReply.getCalores());
            sportData.setDistance(switchDataAppIngReply.getDistance());
            ProtocolUtils.getInstance().updateActivityData(sportData);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataAppIng(switchDataAppIngReply, code);
                    }
                }
            }
        });
    }

    /**
     * app通知设备运动暂停
     */
    public void appSwitchDataPauseReply(String result, final int code) {
        // Pause and restore replies from the device change no stored data; they are only parsed,
        // or null when empty, and handed to listeners.
        final SwitchDataAppPauseReply switchDataAppPauseReply =
                !TextUtils.isEmpty(result) ? GsonUtil.analysisJsonToObject(result, SwitchDataAppPauseReply.class) : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataAppPause(switchDataAppPauseReply, code);
                    }
                }
            }
        });
    }

    /**
     * app通知设备运动恢复
     */
    public void appSwitchDataRestoreReply(String result, final int code) {
        final SwitchDataAppRestoreReply switchDataAppRestoreReply =
                !TextUtils.isEmpty(result) ? GsonUtil.analysisJsonToObject(result, SwitchDataAppRestoreReply.class) : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataAppRestore(switchDataAppRestoreReply, code);
                    }
                }
            }
        });
    }

    /**
     * app通知设备运动结束
     */
    public void appSwitchDataEndReply(String result, final int code) {
        // As with the other handlers, an empty result leaves the stored record and session stamp
        // as they are and only notifies listeners with null.
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataAppEnd(null, code);
                        }
                    }
                }
            });
            return;
        }
        final SwitchDataAppEndReply switchDataAppEndReply =
                GsonUtil.analysisJsonToObject(result, SwitchDataAppEndReply.class);
        //获取数据
        long lastTime = ProtocolUtils.getInstance().getActivityDataTime();
        // The end time is built from the current clock fields, so the recorded duration depends on
        // when this reply is handled, not on a time carried in the reply.
        long currentTime = TimeUtils.dateToStamp(TimeUtils.getYear(), TimeUtils.getMonth(), TimeUtils.getDay(), TimeUtils.getHour(), TimeUtils.getMinute(), TimeUtils.getSecond());
        // Fetched before the stamp is cleared below; the lookup must use the stamp the session
        // started with.
        ActivityData data = ProtocolUtils.getInstance().getActivityData(lastTime);
        if (data != null) {
            SportData sportData = GsonUtil.analysisJsonToObject(data.getActivityData(), SportData.class);
            // A record flagged isSave 0 is removed instead of being completed.
            if (sportData.getIsSave() == 0) {
                ProtocolUtils.getInstance().deleteActivityData(data.getDate());
            } else {
                // For types that Constants.isOrbit accepts, a distance under 10 discards the
                // record. For example, 9 is deleted, while 10 falls through and is saved.
                if (Constants.isOrbit(sportData.getType()) && switchDataAppEndReply.getDistance() < 10) {
                    ProtocolUtils.getInstance().deleteActivityData(data.getDate());
                } else {
                    // Duration in seconds is the stamp difference divided by 1000. For example, a
                    // difference of 90000 gives 90.
                    sportData.setDurations((int) ((currentTime - (lastTime)) / 1000));
                    sportData.setAvg_hr_value(switchDataAppEndReply.getAvg_hr_value());
                    sportData.setMax_hr_value(switchDataAppEndReply.getMax_hr_value());
                    sportData.setBurn_fat_mins(switchDataAppEndReply.getBurn_fat_mins());
                    sportData.setAerobic_mins(switchDataAppEndReply.getAerobic_mins());
                    sportData.setLimit_mins(switchDataAppEndReply.getLimit_mins());
                    sportData.setStep(switchDataAppEndReply.getStep());
                    sportData.setCalories(switchDataAppEndReply.getCalories());
                    sportData.setDistance(switchDataAppEndReply.getDistance());
                    // Marks the record as finished, with all summary fields taken from the end
                    // reply.
                    sportData.isComplete = true;
                    ProtocolUtils.getInstance().updateActivityData(sportData);
                }
            }
        }
        //清理运动时间变量
        ProtocolUtils.getInstance().setActivityDataTime(0L);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataAppEnd(switchDataAppEndReply, code);
                    }
                }
            }
        });

    }

    /**
     * 设备请求app暂停
     */
    public void appSwitchDataBleNoticePauseReply(String result, final int code) {
        // A pause request from the device is only relayed; session state and storage are
        // untouched.
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataAppBlePause(null, code);
                        }
                    }
                }
            });
            return;
        }
        final SwitchDataAppBlePause appBlePauseReply =
                GsonUtil.analysisJsonToObject(result, SwitchDataAppBlePause.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataAppBlePause(appBlePauseReply, code);
                    }
                }
            }
        });

    }

    /**
     * 设备请求app恢复运动
     */
    public void appSwitchDataBleNoticeRestoreReply(String result, final int code) {
        // A restore request is relayed in the same way as a pause, without touching storage.
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataAppBleRestore(null, code);
                        }
                    }
                }
            });
            return;
        }
        final SwitchDataAppBleRestore appBleRestore =
                GsonUtil.analysisJsonToObject(result, SwitchDataAppBleRestore.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataAppBleRestore(appBleRestore, code);
                    }
                }
            }
        });
    }

    /**
     * 设备请求app运动结束
     */
    public void appSwitchDataBleNoticeEndReply(String result, final int code) {
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataAppBleEnd(null, code);
                        }
                    }
                }
            });
            return;
        }
        // The start stamp is read before it is reset to 0 at the end of this method; it is the key
        // for both the delete and the lookup below.
        long lastTime = ProtocolUtils.getInstance().getActivityDataTime();
        long currentTime = TimeUtils.dateToStamp(TimeUtils.getYear(), TimeUtils.getMonth(), TimeUtils.getDay(), TimeUtils.getHour(), TimeUtils.getMinute(), TimeUtils.getSecond());
        final SwitchDataAppBleEnd appBleEnd =
                GsonUtil.analysisJsonToObject(result, SwitchDataAppBleEnd.class);
        // When the device says not to save, the record under the start stamp is deleted outright
        // and no summary is built.
        if (appBleEnd.is_save == Constants.SWITCH_DATA_NOT_SAVE) {
            ProtocolUtils.getInstance().deleteActivityData(lastTime);
        } else {
            // The record is read first and then deleted, so its stored JSON is still available to
            // build the summary from.
            ActivityData data = ProtocolUtils.getInstance().getActivityData(lastTime);
            ProtocolUtils.getInstance().deleteActivityData(lastTime);
            if (data != null) {
                SportData sportData = GsonUtil.analysisJsonToObject(data.getActivityData(), SportData.class);
                // Duration is the elapsed time from the start stamp to now, divided by 1000, as in
                // appSwitchDataEndReply.
                sportData.setDurations((int) (currentTime - (lastTime)) / 1000);
                sportData.setAvg_hr_value(appBleEnd.getAvg_hr_value());
                sportData.setMax_hr_value(appBleEnd.getMax_hr_value());
                sportData.setBurn_fat_mins(appBleEnd.getBurn_fat_mins());
                sportData.setAerobic_mins(appBleEnd.getAerobic_mins());
                sportData.setLimit_mins(appBleEnd.getLimit_mins());
                sportData.setStep(appBleEnd.getStep());
                sportData.setCalories(appBleEnd.getCalories());
                sportData.setDistance(appBleEnd.getDistance());
                // Unlike appSwitchDataEndReply, the device's is_save value is copied into the
                // record here.
                sportData.setIsSave(appBleEnd.getIs_save());
                sportData.isComplete = true;
                // Same short-distance rule as the app-side end: for orbit types, a distance under
                // 10 removes the record instead of writing the summary.
                if (Constants.isOrbit(sportData.getType()) && appBleEnd.getDistance() < 10) {
                    ProtocolUtils.getInstance().deleteActivityData(data.getDate());
                } else {
                    ProtocolUtils.getInstance().updateActivityData(sportData);
                }
            }
        }

        // Always reached after a non-empty reply, so the session stamp is cleared whatever
        // happened to the record.
        ProtocolUtils.getInstance().setActivityDataTime(0L);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataAppBleEnd(appBleEnd, code);
                    }
                }
            }
        });

    }

    /**
     * 下位机通知APP进入运动模式
     */
    public void bleSwitchDataStartReply(String result, final int code) {
        // Set before the empty check, so the base-class start flag is raised even when listeners
        // get a null reply.
        setBleStart();
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataBleStart(null, code);
                        }
                    }
                }
            });
            return;
        }
        final SwitchDataBleStart switchDataBleStart =
                GsonUtil.analysisJsonToObject(result, SwitchDataBleStart.class);
        // The stamp uses the phone's current year and month with the day and time sent by the
        // device. For example, day 5 at 14:30:00 becomes the 5th of the current month at 14:30:00,
        // and that value becomes the session key.
        long lastTime = TimeUtils.dateToStamp(TimeUtils.getYear(), TimeUtils.getMonth(), switchDataBleStart.getDay(), switchDataBleStart.getHour(), switchDataBleStart.getMinute(), switchDataBleStart.getSecond());
        ActivityData activityData = ProtocolUtils.getInstance().getActivityData(lastTime);
        // If a record already exists at this stamp, the start is treated as a repeat: nothing is
        // stored, the session stamp is not changed, and no listener is notified.
        if (activityData != null) {
            return;
        }
        // The session stamp must be set here, because the ongoing and end handlers find the record
        // only through it.
        ProtocolUtils.getInstance().setActivityDataTime(lastTime);
        SportData data = new SportData();
        data.setDate(lastTime);
        data.setYear(TimeUtils.getYear());
        data.setMonth(TimeUtils.getMonth());
        data.setDay(switchDataBleStart.getDay());
        data.setHour(switchDataBleStart.getHour());
        data.setMinute(switchDataBleStart.getMinute());
        data.setSecond(switchDataBleStart.getSecond());
        // Marks the record as started by the device, with no serial heart-rate data yet.
        data.setDeviceSend(true);
        data.setType(switchDataBleStart.getType());
        data.setHaveSerial(false);
        // Only type 0x26 is marked for saving at creation; other types keep SportData's default
        // isSave value.
        if (data.getType() == 0x26) {
            data.setIsSave(1);
        }
        // The new record's date equals the session stamp, so getActivityData can later find it
        // under that key.
        ProtocolUtils.getInstance().addActivityData(data);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataBleStart(switchDataBleStart, code);
                    }
                }
            }
        });

    }

    /**
     * 下位机数据
     */
    public void bleSwitchDataIngReply(final String result, int code) {
        // Ongoing data from the device is not stored here; it is only relayed to listeners.
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataBleIng(null, code);
                        }
                    }
                }
            });
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        // Parsing happens inside the posted task and inside the loop, so it runs
                        // on mHandler and once for each listener rather than once in the caller.
                        cb.onSwitchDataBleIng(GsonUtil.analysisJsonToObject(result, SwitchDataBleIng.class), code);
                    }
                }
            }
        });

    }

    /**
     * 下位机暂停
     */
    public void bleSwitchDataPauseReply(String result, final int code) {
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataBlePause(null, code);
                        }
                    }
                }
            });
            return;
        }
        // A pause reported by the device is relayed without touching the stored record or the
        // session stamp.
        final SwitchDataBlePause switchDataBlePause =
                GsonUtil.analysisJsonToObject(result, SwitchDataBlePause.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataBlePause(switchDataBlePause, code);
                    }
                }
            }
        });

    }

    /**
     * 下位机运动恢复
     */
    public void bleSwitchDataRestoreReply(String result, final int code) {
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataBleRestore(null, code);
                        }
                    }
                }
            });
            return;
        }
        // A restore reported by the device is likewise only parsed and passed on.
        final SwitchDataBleRestore switchDataBleRestore =
                GsonUtil.analysisJsonToObject(result, SwitchDataBleRestore.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onSwitchDataBleRestore(switchDataBleRestore, code);
                    }
                }
            }
        });

    }

    /**
     * 下位机请求退出运动模式，返回运动数据
     */
    public void bleSwitchDataEndReply(final String result, int code) {
        // This end message neither closes the stored record nor clears the session stamp; only the
        // app-side end handlers do that.
        if (TextUtils.isEmpty(result)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (ProtocalCallBack cb : getCallBacks()) {
                            cb.onSwitchDataBleEnd(null, code);
                        }
                    }
                }
            });
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        // As with ongoing data, the JSON is parsed inside the posted task, once
                        // for each listener.
                        cb.onSwitchDataBleEnd(GsonUtil.analysisJsonToObject(result, SwitchDataBleEnd.class), code);
                    }
                }
            }
        });

    }
}
