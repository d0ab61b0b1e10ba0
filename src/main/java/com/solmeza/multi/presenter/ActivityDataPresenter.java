/*
 * Turns activity-sync JSON replies from the device into SportData records and activity counts,
 * stores them through ProtocolUtils, and tells every IActivityCallBack in the list Protocol holds.
 * Parsed records are saved before listeners are told, and listener calls for syncing and count
 * replies are posted through mHandler. A count reply can also start the next step of a one-key
 * sync. It starts a GPS or activity sync when records are waiting, or ends the sync with a
 * complete or timeout reply.
 */
package com.solmeza.multi.presenter;

import android.text.TextUtils;

import com.solmeza.multi.entity.GetActivityCount;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.inter.IActivityCallBack;
import com.solmeza.multi.nativedatabase.ActivityData;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.GsonUtil;
import com.solmeza.multi.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备活动数据通讯
 *
 */

public class ActivityDataPresenter extends SwitchDataBasePresenter {
    private static ActivityDataPresenter instance;

    private ActivityDataPresenter() {
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static ActivityDataPresenter getInstance() {
        if (instance == null) {
            instance = new ActivityDataPresenter();
        }
        return instance;
    }

    /**
     * Listeners are registered on Protocol, not here, so this presenter only reads that shared
     * list each time it notifies.
     */
    private CopyOnWriteArrayList<IActivityCallBack> getCallBacks() {
        return Protocol.getInstance().getIActivityCallBack();
    }

    /**
     * Calls listeners directly on the caller's thread, unlike the syncing and count replies, which
     * post through mHandler.
     */
    public void syncActivityDataCompleteReply() {
        if (getCallBacks() != null) {
            for (IActivityCallBack callBack : getCallBacks()) {
                callBack.syncActivityDataCompleteReply();
            }
        }
    }

    public void syncActivityDataTimeOutReply() {
        if (getCallBacks() != null) {
            for (IActivityCallBack callBack : getCallBacks()) {
                callBack.syncActivityDataTimeOutReply();
            }
        }
    }

    public void syncActivityProcessBarReply(String json) {

    }

    /**
     * An empty reply, a record dated 0/0/0 or one with zero durations reaches listeners as null
     * and is not stored.
     */
    public void syncingActivityDataReply(String json) {
        if (TextUtils.isEmpty(json)) {
            //post data
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (IActivityCallBack callBack : getCallBacks()) {
                            callBack.syncingActivityDataReply(null);
                        }
                    }
                }
            });
        } else {
            setReset();
            final SportData data = GsonUtil.analysisJsonToObject(json, SportData.class);
            if (data == null || (data != null && data.getYear() == 0 && data.getMonth() == 0 && data.getDay() == 0) || data.durations == 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCallBacks() != null) {
                            for (IActivityCallBack callBack : getCallBacks()) {
                                callBack.syncingActivityDataReply(null);
                            }
                        }
                    }
                });
            } else {
                // The year field is offset by 2000, so a year of 24 becomes 2024 before the
                // timestamp is built from it.
                data.setYear(data.getYear() + 2000);
                long stamp = TimeUtils.dateToStamp(data.getYear(), data.getMonth(), data.getDay(), data.getHour(), data.getMinute(), data.getSecond());
                // The timestamp computed from the corrected date becomes the record's date and the
                // key used to look up an existing stored record.
                data.setdId(getBindId());
                data.setHaveSerial(false);
                data.setDate(stamp);
                data.setYear(data.getYear());
                data.isComplete = true;
                data.isSyncho = true;

                if (data.getType() == 38) {
                    data.setIsSave(1);
                }

                // Key 0 of the heart-rate map is set to hr_data_vlaue, replacing any entry already
                // at key 0, and a new map is made when none exists.
                if (data.getHr() != null) {
                    Map hr = data.getHr();
                    hr.put(0, data.getHr_data_vlaue());
                    data.setHr(hr);
                } else {
                    Map map = new HashMap();
                    map.put(0, data.getHr_data_vlaue());
                    data.setHr(map);
                }


                //Solve a data overlay, and then mark the Activity activities, if there is
                
                ActivityData activityData = ProtocolUtils.getInstance().getActivityData(stamp);
                // A record with no stored match at this timestamp, or any record when GPS is
                // supported, is added as new with deviceSend true. Otherwise the stored record is
                // updated, keeping its earlier isDeviceSend value.
                if (activityData == null || ProtocolUtils.getInstance().isSupportGpsFunction()) {
                    data.setDeviceSend(true);
                    ProtocolUtils.getInstance().addActivityData(data);
                } else {
                    data.setDeviceSend(GsonUtil.analysisJsonToObject(activityData.getActivityData(), SportData.class).isDeviceSend);
                    ProtocolUtils.getInstance().updateActivityData(data);
                }

                // update Data
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCallBacks() != null) {
                            for (IActivityCallBack callBack : getCallBacks()) {
                                callBack.syncingActivityDataReply(data);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * An empty reply posts null to listeners and stops there, so it never moves a one-key sync on.
     */
    public void getActivityCountReply(String json) {
        if (TextUtils.isEmpty(json)) {
            //post data
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallBacks() != null) {
                        for (IActivityCallBack callBack : getCallBacks()) {
                            callBack.getActivityCountReply(null);
                        }
                    }
                }
            });
            return;
        }

        final GetActivityCount replyData = GsonUtil.analysisJsonToObject(json, GetActivityCount.class);

        // The count is stored globally before listeners run; a reply that does not parse keeps the
        // last count.
        if (replyData != null) {
            ProtocolUtils.activityCount = replyData.getCount();
        }
        // post data
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (IActivityCallBack callBack : getCallBacks()) {
                        callBack.getActivityCountReply(replyData);
                    }
                }
            }
        });
        // With one-key sync on, a count of 3 or a GPS count above 0 starts GPS sync if GPS is
        // supported, else activity sync. This needs a live connection, or listeners get a timeout.
        // Zero counts or an unparsable reply end the sync as complete.
        if (BleSharedPreferences.getInstance().getOneKeyStartSyncActivityData()) {
            if (replyData != null && (replyData.getCount() > 0 || replyData.getGps_count() > 0)) {
                if (ProtocolUtils.getInstance().isConnectSuccess()) {
                    if (ProtocolUtils.getInstance().isSupportGpsFunction()) {
                        ProtocolUtils.getInstance().startSyncGpsData();
                    } else{
                        ProtocolUtils.getInstance().startSyncActivityData();
                    }
                } else {
                    syncActivityDataTimeOutReply();
                }
            } else {
                syncActivityDataCompleteReply();
            }
        }
    }
}
