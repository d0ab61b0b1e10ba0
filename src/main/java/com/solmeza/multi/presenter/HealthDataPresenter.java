/*
 * Turns JSON replies from a device's health and GPS sync into database rows and listener
 * notifications. Each per-day handler (sport, sleep, heart rate, blood pressure) parses the JSON
 * with GsonUtil, deletes and rewrites that day's header row through ProtocolUtils, stamps each
 * item with a time built from minute offsets, stores the items, then passes header and items to
 * every ProtocalCallBack held by Protocol. For today's data with fast sync, the sport, heart-rate
 * and blood-pressure handlers advance offset indexes in BleSharedPreferences. GPS track replies
 * are stored through GpsPresenter, and the remaining GPS replies are parsed and forwarded. Some
 * notifications run on the calling thread and others are posted through mHandler.
 */
package com.solmeza.multi.presenter;

import android.text.TextUtils;

import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.entity.ConnParamReply;
import com.solmeza.multi.entity.ControlGpsReply;
import com.solmeza.multi.entity.GPSInfo;
import com.solmeza.multi.entity.GpsHotStartParam;
import com.solmeza.multi.entity.GpsStatus;
import com.solmeza.multi.entity.HealthBloodPressedReply;
import com.solmeza.multi.entity.HealthHeartRateReply;
import com.solmeza.multi.entity.HealthSleepReply;
import com.solmeza.multi.entity.HealthSportReply;
import com.solmeza.multi.inter.ISyncHealthDataInter;
import com.solmeza.multi.jsonprotocol.HealthGpsReply;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedAndItems;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItem;
import com.solmeza.multi.nativedatabase.HealthGps;
import com.solmeza.multi.nativedatabase.HealthGpsItem;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthHeartRateAndItems;
import com.solmeza.multi.nativedatabase.HealthHeartRateItem;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.HealthSportAndItems;
import com.solmeza.multi.nativedatabase.HealthSportItem;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.nativedatabase.healthSleepAndItems;
import com.solmeza.multi.nativedatabase.healthSleepItem;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.GsonUtil;
import com.solmeza.multi.util.MessageType;
import com.solmeza.multi.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * 健康数据相关
 */
public class HealthDataPresenter extends DataBasePresenter{

    /**
     * Lazily created single instance, so state such as mInvalidData and the sync listener carries
     * over from one reply to the next.
     */
    private static HealthDataPresenter instance = null;

    /**
     * Separator between longitude and latitude inside each GPS item string.
     */
    private static final String separators = ",";

    /**
     * Receives sync progress and completion; may be null, in which case those replies are dropped.
     */
    private ISyncHealthDataInter mISyncHealthDataInter;
    /**
     * Set when a blood-pressure reply has minute_offset 255 and cleared by the next reply, which
     * adds 255 to its own offset.
     */
    private boolean mInvalidData;

    private HealthDataPresenter(){
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static HealthDataPresenter getInstance() {
        if(instance == null){
            instance = new HealthDataPresenter();
        }
        return instance;
    }

    /**
     * Reads the function table from the database on every call; a missing table counts as no fast
     * sync.
     */
    private boolean isSupportFastSync(){
        FunctionInfos functionInfos = ProtocolUtils.getInstance().getFunctionInfosByDb();
        return functionInfos != null && functionInfos.isFastSync();
    }

    /**
     * Listener list owned by Protocol; because it is a CopyOnWriteArrayList, the loops below
     * iterate a snapshot even if listeners are added or removed meanwhile.
     */
    private CopyOnWriteArrayList<ProtocalCallBack> getCallBacks(){
        return Protocol.getInstance().getProtocalCallBack();
    }

    /**
     * Builds the start-of-day Date for a reply, converting the 1-based month to the 0-based month
     * both constructors expect; the branch is chosen by the time-format flag in ProtocolUtils.
     */
    private Date getDate(int mYear, int mMonth, int mDay) {
        if (ProtocolUtils.getInstance().isIsShowNormalTimeFormat()) {
            GregorianCalendar gc = new GregorianCalendar(mYear, mMonth - 1, mDay);
            return gc.getTime();
        } else {
            return new Date(mYear, mMonth - 1, mDay);
        }
    }

    /**
     * Sets the hour and minute on the given Date itself and returns that same object rather than a
     * new one; an offset of 135 gives 02:15. With the other time format the Date is returned
     * untouched.
     */
    private Date getAfterHandleTime(Date date,int timeOffset){
        if (ProtocolUtils.getInstance().isIsShowNormalTimeFormat()) {
            date.setHours(timeOffset / 60);
            date.setMinutes(timeOffset % 60);
        }
        return date;
    }

    /**
     * 载入运动健康数据
     *
     * @param mSportHealthJson
     */
    public void sportHealthDataReply(String mSportHealthJson) {
        // Empty input still notifies listeners, with nulls, so they can treat the day as having no
        // data.
        if(TextUtils.isEmpty(mSportHealthJson)){
            if(getCallBacks()!=null){
                for(ProtocalCallBack callBack : getCallBacks()){
                    callBack.onHealthSport(null, null);
                }
            }
            return;
        }
        HealthSportReply replyData = GsonUtil.analysisJsonToObject(mSportHealthJson, HealthSportReply.class);
        // A reply whose year, month and day are all zero is reported the same way as empty input.
        if(replyData.getYear()==0 && replyData.getMonth()==0 && replyData.getDay()==0){
            if(getCallBacks()!=null){
                for(ProtocalCallBack callBack : getCallBacks()){
                    callBack.onHealthSport(null, null);
                }
            }
            return;
        }

        Date date = getDate(replyData.getYear(),replyData.getMonth(),replyData.getDay());
        HealthSport healthSport = new HealthSport();
        healthSport.setDId(ProtocolUtils.getInstance().getBindId());
        healthSport.setIsUpload(false);
        healthSport.setSportDataId(ProtocolUtils.getInstance().getBindId());
        healthSport.setYear(replyData.getYear());
        healthSport.setMonth(replyData.getMonth());
        healthSport.setDay(replyData.getDay());
        healthSport.setTotalStepCount(replyData.getTotalStepCount());
        healthSport.setTotalCalory(replyData.getTotalCalory());
        healthSport.setTotalDistance(replyData.getTotalDistance());
        healthSport.setTotalActiveTime(replyData.getTotalActiveTime());
        healthSport.setStartTime(replyData.getStartTime());
        healthSport.setTimeSpace(replyData.getTimeSpace());
        healthSport.setDate(date);

        // Deleting the day's row before inserting leaves at most one sport header per day when
        // replies repeat.
        ProtocolUtils.getInstance().deleteHealthSportByDate(replyData.getYear(), replyData.getMonth(), replyData.getDay());
        ProtocolUtils.getInstance().addHealthSport(healthSport);

        List<HealthSportItem> tempItems = null;
        // Compares today with the reply day by parsing both formatted day strings as integers;
        // fast-sync merging applies only when they match.
        if(Integer.parseInt(TimeUtils.getCurTimeFormat(new Date()))
                ==Integer.parseInt(TimeUtils.getCurTimeFormat(replyData.getYear(), replyData.getMonth(), replyData.getDay()))){
            if(isSupportFastSync()){
                // The sport offset index grows by the item count minus one, or by zero when there
                // are no items.
                BleSharedPreferences.getInstance().setSportOffsetIndex(BleSharedPreferences.getInstance().getSportOffsetIndex()+(replyData.getItems()==null||replyData.getItems().isEmpty()?0:replyData.getItems().size()-1));
                // Loads today's stored items and drops the last one, so the merged list becomes
                // the stored items minus the last, followed by the new items. With 3 stored and 4
                // new items, the index grows by 3 and the list below has 6 entries.
                tempItems = ProtocolUtils.getInstance().getHealthSportItemByDay(replyData.getYear(), replyData.getMonth(), replyData.getDay());
                if (null != tempItems && tempItems.size()>0) {
                    tempItems.remove(tempItems.size() - 1);
                }
            }
        }
        // All stored items for the day are removed here, and only the merged list below is written
        // back; a reply with no items therefore leaves the day with no stored items.
        ProtocolUtils.getInstance().deleteHealthSportItemByDate(replyData.getYear(), replyData.getMonth(), replyData.getDay());

        HealthSportAndItems data = new HealthSportAndItems(healthSport);
        data.items = new ArrayList<>();
        // Items are written only when the reply has any; otherwise listeners get the header with
        // an empty item list.
        if(replyData.getItems()!=null && replyData.getItems().size()>0){
            List<HealthSportItem> temp = new ArrayList<>();
            if(tempItems!=null&&tempItems.size()>0){
                temp.addAll(tempItems);
            }
            if(replyData.getItems()!=null&&replyData.getItems().size()>0){
                temp.addAll(replyData.getItems());
            }
            if(temp.size()>0){
                for(int i=0;i<temp.size();i++){
                    HealthSportItem item = temp.get(i);
                    item.setIsUpload(false);
                    // Each item's time is its position times 15 minutes from midnight, so the
                    // fourth entry gets 00:45; getAfterHandleTime changes and returns the shared
                    // date object on each pass.
                    item.setDate(getAfterHandleTime(date,i*15));//每项按15分钟处理
                    item.setSportDataId(ProtocolUtils.getInstance().getBindId());
                    data.items.add(item);
                    ProtocolUtils.getInstance().addHealthSportItem(item);
                }
            }
        }
        if(getCallBacks()!=null){
            for(ProtocalCallBack callBack : getCallBacks()){
                callBack.onHealthSport(healthSport, data);
            }
        }
    }

    /**
     * 载入睡眠数据
     *
     * @param json
     */
    public void sleepHealthDataReply(String json) {
        // Empty input notifies listeners with nulls and stores nothing.
        if(TextUtils.isEmpty(json)){
            if(getCallBacks()!=null){
                for(ProtocalCallBack callBack : getCallBacks()){
                    callBack.onSleepData(null, null);
                }
            }
            return;

        }
        HealthSleepReply replyData = GsonUtil.analysisJsonToObject(json, HealthSleepReply.class);
        // An all-zero date is treated like empty input.
        if(replyData.getYear()==0 && replyData.getMonth()==0 && replyData.getDay()==0){
            if(getCallBacks()!=null){
                for(ProtocalCallBack callBack : getCallBacks()){
                    callBack.onSleepData(null, null);
                }
            }
            return;
        }

        Date date = getDate(replyData.getYear(),replyData.getMonth(),replyData.getDay());
        healthSleep healthSleep = new healthSleep();
        healthSleep.setDId(ProtocolUtils.getInstance().getBindId());
        healthSleep.setIsUpload(false);
        healthSleep.setSleepDataId(ProtocolUtils.getInstance().getBindId());
        healthSleep.setYear(replyData.getYear());
        healthSleep.setMonth(replyData.getMonth());
        healthSleep.setDay(replyData.getDay());
        healthSleep.setSleepEndedTimeH(replyData.getSleepEndedTimeH());
        healthSleep.setSleepEndedTimeM(replyData.getSleepEndedTimeM());
        healthSleep.setTotalSleepMinutes(replyData.getTotalSleepMinutes());
        healthSleep.setLightSleepCount(replyData.getLightSleepCount());
        healthSleep.setDeepSleepCount(replyData.getDeepSleepCount());
        healthSleep.setAwakeCount(replyData.getAwakeCount());
        healthSleep.setLightSleepMinutes(replyData.getLightSleepMinutes());
        healthSleep.setDeepSleepMinutes(replyData.getDeepSleepMinutes());
        healthSleep.setDate(date);

        // Both the header and all items for the day are deleted before storing; sleep data is
        // never merged with stored data.
        ProtocolUtils.getInstance().deleteHealthSleepByDate(replyData.getYear(), replyData.getMonth(), replyData.getDay());
        ProtocolUtils.getInstance().addHealthSleep(healthSleep);
        ProtocolUtils.getInstance().deleteHealthSleepItemByDate(replyData.getYear(), replyData.getMonth(), replyData.getDay());

        healthSleepAndItems data = new healthSleepAndItems(healthSleep);
        data.items = new ArrayList<>();
        if(replyData.getItems()!=null && replyData.getItems().size()>0){
            List<healthSleepItem> temp = replyData.getItems();
            if(temp!=null && temp.size()>0){
                int minutes = 0;
                for(int i=0 ; i<temp.size() ; i++){
                    healthSleepItem item = temp.get(i);
                    item.setIsUpload(false);
                    // Item offsets add up, so each item's time is measured from the previous one;
                    // offsets 30 and 45 give 00:30 and 01:15.
                    minutes += item.getOffsetMinute();
                    item.setDate(getAfterHandleTime(date,minutes));
                    item.setSleepDataId(ProtocolUtils.getInstance().getBindId());
                    data.items.add(item);
                    ProtocolUtils.getInstance().addHealthSleepItem(item);
                }
            }
        }
        if(getCallBacks()!=null){
            for(ProtocalCallBack callBack : getCallBacks()){
                callBack.onSleepData(healthSleep, data);
            }
        }
    }

    /**
     * 载入心率数据
     *
     * @param mHeartHealthJson
     */
    public void heartRateHealthDataReply(String mHeartHealthJson) {
        // This empty-input notice is posted through mHandler, while the all-zero date notice below
        // runs on the calling thread.
        if(TextUtils.isEmpty(mHeartHealthJson)){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(getCallBacks()!=null){
                        for(ProtocalCallBack callBack : getCallBacks()){
                            callBack.onHealthHeartRate(null, null);
                        }
                    }
                }
            });

            return;
        }
        HealthHeartRateReply replyData = GsonUtil.analysisJsonToObject(mHeartHealthJson, HealthHeartRateReply.class);
        if(replyData.getYear()==0 && replyData.getMonth()==0 && replyData.getDay()==0){
            if(getCallBacks()!=null){
                for(ProtocalCallBack callBack : getCallBacks()){
                    callBack.onHealthHeartRate(null, null);
                }
            }
            return;
        }
        Date date = getDate(replyData.getYear(),replyData.getMonth(),replyData.getDay());
        // Reuses the stored header for the date if there is one, so its id fields and silent heart
        // value are kept and only the fields set below are refreshed.
        HealthHeartRate healthHeartRate = ProtocolUtils.getInstance().getHeartRate(date);
        if(healthHeartRate == null){
            healthHeartRate = new HealthHeartRate();
            healthHeartRate.setDId(ProtocolUtils.getInstance().getBindId());
            healthHeartRate.setIsUpload(false);
            healthHeartRate.setRateDataId(ProtocolUtils.getInstance().getBindId());
            healthHeartRate.setYear(replyData.getYear());
            healthHeartRate.setMonth(replyData.getMonth());
            healthHeartRate.setDay(replyData.getDay());
            healthHeartRate.setSilentHeart(replyData.getSilentHeart());
            healthHeartRate.setStartTime(replyData.getStartTime());
        }else{
            // The stored start time is replaced only when it is zero and the new value is more
            // than 5 away from it.
            if(healthHeartRate.getStartTime()==0 && Math.abs(replyData.getStartTime() - healthHeartRate.getStartTime())>5 ){
                healthHeartRate.setStartTime(replyData.getStartTime());
            }
        }
        healthHeartRate.setBurn_fat_threshold(replyData.getBurn_fat_threshold());
        healthHeartRate.setAerobic_threshold(replyData.getAerobic_threshold());
        healthHeartRate.setLimit_threshold(replyData.getLimit_threshold());
        healthHeartRate.setBurn_fat_mins(replyData.getBurn_fat_mins());
        healthHeartRate.setAerobic_mins(replyData.getAerobic_mins());
        healthHeartRate.setLimit_mins(replyData.getLimit_mins());
        healthHeartRate.setDate(date);

        // The header found or created above is deleted by date and inserted again with the updated
        // thresholds and minute counts.
        ProtocolUtils.getInstance().deleteHeartRateByDate(replyData.getYear(), replyData.getMonth(), replyData.getDay());
        ProtocolUtils.getInstance().addHealthRate(healthHeartRate);

        int curDate = Integer.parseInt(TimeUtils.getCurTimeFormat(new Date()));
        int reDate = Integer.parseInt(TimeUtils.getCurTimeFormat(replyData.getYear(), replyData.getMonth(), replyData.getDay()));
        // For today with fast sync, stored items are kept and the heart-rate offset index grows by
        // the number of new items; otherwise all stored items for the day are deleted.
        if(curDate==reDate&&isSupportFastSync()){
            BleSharedPreferences.getInstance().setHeartRateOffsetIndex(BleSharedPreferences.getInstance().getHeartRateOffsetIndex()+(replyData.getItems()==null?0:replyData.getItems().size()));
        }else{
            ProtocolUtils.getInstance().deleteHeartRateItemByDate(replyData.getYear(), replyData.getMonth(), replyData.getDay());
        }

        int totalHeartRate = 0;
        HealthHeartRateAndItems data = new HealthHeartRateAndItems(healthHeartRate);
        // Only for today in normal time format, the sum of stored item offsets is added as a base
        // to every new item's minute offset.
        if(curDate==reDate){
            if(ProtocolUtils.getInstance().isIsShowNormalTimeFormat()){
                // Example: stored offsets 10 and 20 give a base of 30, so new items with offsets 5
                // and 5 are stamped 00:35 and 00:40.
                List<HealthHeartRateItem> localItems = ProtocolUtils.getInstance().getHeartRateItems(date);
                if(localItems!=null&&localItems.size()>0){
                    int temp = 0;
                    for(HealthHeartRateItem localItem : localItems){
                        temp+=localItem.getOffsetMinute();
                    }
                    totalHeartRate=temp;
                }
            }
        }

        data.items = new ArrayList<>();
        if(replyData.getItems()!=null && replyData.getItems().size()>0){
            List<HealthHeartRateItem> temp = replyData.getItems();
            int minutes = 0;
            if(temp!=null && temp.size()>0){
                for(int i=0 ; i<temp.size() ; i++){
                    HealthHeartRateItem item = temp.get(i);
                    item.setRateDataId(ProtocolUtils.getInstance().getBindId());
                    minutes+=item.getOffsetMinute();
                    // Offsets add up within the reply and are placed after the base from stored
                    // items.
                    item.setDate(getAfterHandleTime(date,totalHeartRate+minutes));
                    data.items.add(item);
                    ProtocolUtils.getInstance().addHealthRateItem(item);
                }
            }
        }
        // Copied into a final local so the posted Runnable can reach the header.
        final HealthHeartRate finalData = healthHeartRate;
        // Listeners are told through mHandler, unlike the sport and sleep handlers, which call
        // them on the current thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getCallBacks()!=null){
                    for(ProtocalCallBack callBack : getCallBacks()){
                        callBack.onHealthHeartRate(finalData, data);
                    }
                }
            }
        });
    }

    /**
     * 载入血压数据
     *
     * @param mBloodPressedHealthJson
     */

    public void bloodPressedHealthDataReply(String mBloodPressedHealthJson) {
        // Empty input notifies listeners with nulls.
        if(TextUtils.isEmpty(mBloodPressedHealthJson)){
            if (getCallBacks()!=null) {
                for (ProtocalCallBack callBack : getCallBacks()) {
                    callBack.onBloodPressed(null, null);
                }
            }
            return;
        }
        HealthBloodPressedReply replyData = GsonUtil.analysisJsonToObject(mBloodPressedHealthJson, HealthBloodPressedReply.class);

        // A header offset of 255 stores nothing and tells no listener; it only sets the flag that
        // shifts the next reply.
        if(replyData.getMinute_offset()==255){
            mInvalidData=true;
            return;
        }

        HealthBloodPressed bloodPressedData = new HealthBloodPressed();
        bloodPressedData.setDId(ProtocolUtils.getInstance().getBindId());
        bloodPressedData.setIsUpload(false);
        bloodPressedData.setBloodPressedDataId(ProtocolUtils.getInstance().getBindId());
        bloodPressedData.setYear(replyData.getYear());
        bloodPressedData.setMonth(replyData.getMonth());
        bloodPressedData.setDay(replyData.getDay());
        bloodPressedData.setMax_bp(replyData.getMax_bp());
        // After a 255 reply, the next reply's offset is moved by 255 minutes: offset 30 becomes
        // 285, giving 04:45.
        if(mInvalidData){
            replyData.setMinute_offset(replyData.getMinute_offset()+255);
            mInvalidData=false;
        }
        bloodPressedData.setMinute_offset(replyData.getMinute_offset());
        bloodPressedData.setSleep_avg_bp(replyData.getSleep_avg_bp());
        // Unlike the other handlers, the header time always comes from GregorianCalendar, whatever
        // the time format; that calendar is lenient by default, so an hour of 24 or more rolls
        // over into the next day.
        int hour = replyData.getMinute_offset() / 60;
        int minute = replyData.getMinute_offset() % 60;
        GregorianCalendar gc = new GregorianCalendar(replyData.getYear(),replyData.getMonth()-1,replyData.getDay(), hour, minute, 0);
        Date date = gc.getTime();
        bloodPressedData.setDate(date);

        // Deletes the header stored for this exact date and time before inserting the new one.
        ProtocolUtils.getInstance().deleteHealthBloodPressedByDate(date);
        ProtocolUtils.getInstance().addHealthBloodPressed(bloodPressedData);

        // For today with fast sync, stored items are kept and the blood-pressure offset index
        // grows by the number of new items; otherwise the day's items are deleted.
        if(Integer.parseInt(TimeUtils.getCurTimeFormat(new Date()))==Integer.parseInt(TimeUtils.getCurTimeFormat(replyData.getYear(), replyData.getMonth(), replyData.getDay()))
                && isSupportFastSync()){
            BleSharedPreferences.getInstance().setBloodPressedOffsetIndex(BleSharedPreferences.getInstance().getBloodPressedOffsetIndex()+(replyData.getItems()==null?0:replyData.getItems().size()));
        }else{
            ProtocolUtils.getInstance().deleteHealthBloodPressedItemByDate(date,false);
        }

        HealthBloodPressedAndItems data = new HealthBloodPressedAndItems(bloodPressedData);
        data.items = new ArrayList<>();
        if(replyData.getItems()!=null && replyData.getItems().size()>0){
            List<HealthBloodPressedItem> temp = replyData.getItems();
            // Item offsets add up starting from the header offset: header 285 with item offsets 10
            // and 15 gives 04:55 and 05:10.
            int totalOffset = replyData.getMinute_offset();
            if(temp!=null && temp.size()>0){
                for(int i=0 ; i<temp.size() ; i++){
                    HealthBloodPressedItem item = temp.get(i);
                    item.setIsUpload(false);
                    totalOffset+=item.getOffset().intValue();
                    hour = totalOffset / 60;
                    minute = totalOffset % 60;
                    gc = new GregorianCalendar(replyData.getYear(),replyData.getMonth()-1,replyData.getDay(), hour, minute, 0);
                    item.setDate(gc.getTime());
                    item.setIs_app_save(false);
                    item.setBloodPressedDataItemId(ProtocolUtils.getInstance().getBindId()); //自定义ID,不是小环指定的ID
                    data.items.add(item);
                    ProtocolUtils.getInstance().addHealthBloodPressedItem(item);
                }
            }
        }
        if (getCallBacks()!=null) {
            for (ProtocalCallBack callBack : getCallBacks()) {
                callBack.onBloodPressed(bloodPressedData, data);
            }
        }

    }


    /**
     * Only one sync listener is held; setting a new one replaces the previous one, and null turns
     * the progress and completion notices off.
     */
    public void setISyncHealthDataInter(ISyncHealthDataInter iSyncHealthDataInter) {
        this.mISyncHealthDataInter = iSyncHealthDataInter;
    }

    /**
     * 同步运动健康数据进度
     *
     * @param progress 进度
     */
    public void syncHealthDataProgressReply(final int progress) {
        // Posted through mHandler; if no listener is set when the Runnable runs, the progress
        // value is dropped.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mISyncHealthDataInter!=null){
                    mISyncHealthDataInter.syncHealthDataProgress(progress);
                }
            }
        });
    }

    /**
     * 同步运动运动健康数据成功结束标识
     */
    public void syncHealthDataCompleteReply() {
        // Posted the same way as progress, so it is delivered after any progress already posted
        // through the same handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mISyncHealthDataInter!=null){
                    mISyncHealthDataInter.syncHealthDataComplete();
                }
            }
        });
    }



    /**
     * Hemisphere letters that getCoordinate treats as positive for latitude and longitude.
     */
    private static final String LATITUDE_SYMBOL = "N";
    private static final String LONGITUDE_SYMBOL = "E";
    /**
     * Forwards GPS sync progress to every listener through mHandler.
     */
    public void gpsSyncProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getCallBacks() != null){
                    for(ProtocalCallBack callBack : getCallBacks()){
                        callBack.onSyncGpsProgress(progress);
                    }
                }
            }
        });
    }
    /**
     * 载入GPS数据
     * @param json
     */
    public void gpsHealthDataReply(String json){
        ProtocolUtils.getInstance().showMessage("同步GPS健康数据开始", MessageType.TYPE_SWITCH_DATA);
        // Empty input returns before the try block, so no onGps notice is posted in that case.
        if(TextUtils.isEmpty(json)){
            return;
        }else{
            ProtocolUtils.getInstance().showMessage("同步GPS健康数据" + json, MessageType.TYPE_SWITCH_DATA);
        }
        HealthGpsReply replyData = null;
        HealthGps mHealthGps = null;
        List<HealthGpsItem> mHealthGpsItems = null;
        try {
            replyData = GsonUtil.analysisJsonToObject(json, HealthGpsReply.class);
            // Returning here still runs the finally block, so listeners get onGps with a null
            // header and null items when the year is 0 or there are no items.
            if(replyData.getYear().intValue()==0||replyData.getItems()==null||replyData.getItems().size()<=0){
                return;
            }

            // The reply carries the year without its century, so 2000 is added before the
            // timestamp is built.
            replyData.setYear(replyData.getYear().intValue() + 2000);
            long timeStamp = TimeUtils.dateToStamp(replyData.getYear(), replyData.getMonth(), replyData.getDay()
                    , replyData.getHour(), replyData.getMinute(),replyData.getSecond());
            replyData.setDate(timeStamp);
            ProtocolUtils.getInstance().showMessage("同步GPS健康数据replyData = " + replyData.toString()
                    + ", replyData.getItems() = " + replyData.getItems().size(), MessageType.TYPE_SWITCH_DATA);
            mHealthGps = new HealthGps();
            mHealthGps.setDId(this.getBindId());
            mHealthGps.setYear(replyData.getYear());
            mHealthGps.setMonth(replyData.getMonth());
            mHealthGps.setDay(replyData.getDay());
            mHealthGps.setHour(replyData.getHour());
            mHealthGps.setMinute(replyData.getMinute());
            mHealthGps.setSecond(replyData.getSecond());
            mHealthGps.setData_interval(replyData.getData_interval());
            mHealthGps.setDate(replyData.getDate());
            ProtocolUtils.getInstance().showMessage("同步GPS健康数据mHealthGps===" + mHealthGps.toString(), MessageType.TYPE_SWITCH_DATA);

            // The header is stored before the items are parsed, so it stays stored even if item
            // parsing fails later.
            GpsPresenter.getInstance().addHealthGps(mHealthGps);

            mHealthGpsItems = new ArrayList<HealthGpsItem>();

            for (String data : replyData.getItems()) {
                // Each item reads "longitude,latitude"; entries without a comma are logged and
                // skipped. Every item gets the header's timestamp.
                if (data.contains(separators)) {
                    String[] temps = data.split(separators);
                    mHealthGpsItems.add(getHealthGpsItem(getCoordinate(temps[0], LONGITUDE_SYMBOL), getCoordinate(temps[1], LATITUDE_SYMBOL), timeStamp));
                } else {
                    ProtocolUtils.getInstance().showMessage("find error data, data is:" + data, MessageType.TYPE_SWITCH_DATA);
                }
            }

            if (mHealthGpsItems.size() > 0) {
                // All parsed items are stored in one call.
                GpsPresenter.getInstance().addHealthGpsItemTx(mHealthGpsItems);
            }
        } catch (Exception e) {
            ProtocolUtils.getInstance().showMessage("同步GPS健康数据===>json格式转换出错===>" + e.getMessage(), MessageType.TYPE_SWITCH_DATA);
        } finally {
            ProtocolUtils.getInstance().showMessage("同步GPS健康数据结束", MessageType.TYPE_SWITCH_DATA);

            // Copied into final locals for the Runnable; after a failure midway they may hold a
            // stored header with a partial item list.
            final HealthGps finalMHealthGps = mHealthGps;
            final List<HealthGpsItem> finalMHealthGpsItems = mHealthGpsItems;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(getCallBacks()!=null){
                        for(ProtocalCallBack callBack : getCallBacks()){
                            callBack.onGps(finalMHealthGps, finalMHealthGpsItems);
                        }
                    }
                }
            });
        }

    }


    /**
     * Creates one item, stores it on its own through GpsPresenter and appends it to the given
     * list.
     */
    private void addHealthGpsItem(double longitude, double latitude, long timeStamp, List<HealthGpsItem> mHealthGpsItems) {
        HealthGpsItem mHealthGpsItem = new HealthGpsItem();
        mHealthGpsItem.setDId(getBindId());
        mHealthGpsItem.setDate(timeStamp);
        mHealthGpsItem.setLongitude(longitude);
        mHealthGpsItem.setLatitude(latitude);

        GpsPresenter.getInstance().addHealthGpsItem(mHealthGpsItem);
        mHealthGpsItems.add(mHealthGpsItem);
    }

    /**
     * Builds an item without storing it; gpsHealthDataReply collects these and stores them as a
     * batch.
     */
    private HealthGpsItem getHealthGpsItem( double longitude, double latitude, long timeStamp) {
        HealthGpsItem mHealthGpsItem = new HealthGpsItem();
        mHealthGpsItem.setDId(getBindId());
        mHealthGpsItem.setDate(timeStamp);
        mHealthGpsItem.setLongitude(longitude);
        mHealthGpsItem.setLatitude(latitude);
        return mHealthGpsItem;
    }

    /**
     * 度分格式坐标(如 "11322.5E")转换为十进制度数，方向与 symbol 不符时取负
     */
    private double getCoordinate(String coordinate, String symbol) {
        // Inputs of exactly "0.0E" or "0.0N" map to 0, whichever axis is being read.
        if ((coordinate.equalsIgnoreCase("0.0" + LONGITUDE_SYMBOL)) || (coordinate.equalsIgnoreCase("0.0" + LATITUDE_SYMBOL))) {
            return 0;
        }
        // Two digits before the dot are minutes and the rest before them are degrees. For
        // "11322.5E" the dot is at index 5, so degrees are "113" and minutes "22.5", giving 113 +
        // 22.5/60 = 113.375.
        int index = coordinate.indexOf(".") - 2;
        // Fewer than three characters before the dot, or no dot at all (indexOf gives -1), returns
        // 0.
        if (index <= 0) {
            return 0;
        } else {
            double min = Integer.parseInt(coordinate.substring(0, index)) + Double.parseDouble(coordinate.substring(index, coordinate.length() - 1)) / 60;
            if (coordinate.substring(coordinate.length() - 1).equalsIgnoreCase(symbol)) {
                return min;
            } else {
                // Any other last letter makes the value negative, so "11322.5W" read as longitude
                // gives -113.375.
                return -min;
            }
        }
    }

    /**
     * Tells listeners through mHandler that GPS sync has finished, then may start activity-data
     * sync straight away on the calling thread.
     */
    public void syncGpsFinish() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getCallBacks() != null){
                    for(ProtocalCallBack callBack : getCallBacks()){
                        callBack.syncGpsFinish();
                    }
                }
            }
        });

        // When the one-key sync preference is on, activity sync starts if the device is connected;
        // if not, the activity sync is reported as timed out.
        if (BleSharedPreferences.getInstance().getOneKeyStartSyncActivityData()) {
            if (ProtocolUtils.getInstance().isConnectSuccess()) {
                ProtocolUtils.getInstance().startSyncActivityData();
			} else {
				ActivityDataPresenter.getInstance().syncActivityDataTimeOutReply();
			}
        }
    }

    /**
     * 回复GPS模块相关信息
     * @param json
     */
    public void getGpsInfo(String json) {
        // Parsed on the calling thread; only the listener calls are posted through mHandler.
        final GPSInfo gpsInfo = GsonUtil.analysisJsonToObject(json, GPSInfo.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getCallBacks() != null){
                    for(ProtocalCallBack callBack : getCallBacks()){
                        callBack.onGetGpsInfo(gpsInfo);
                    }
                }
            }
        });

    }

    /**
     * Same pattern: parse the GPS status now, then post it to every listener.
     */
    public void getGpsStatus(String json) {
        final GpsStatus gpsStatus = GsonUtil.analysisJsonToObject(json, GpsStatus.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getCallBacks() != null){
                    for(ProtocalCallBack callBack : getCallBacks()){
                        callBack.onGetGpsStatus(gpsStatus);
                    }
                }
            }
        });

    }

    /**
     * A status of 0 is reported as success and any other value as failure.
     */
    public void replySetHotStartGpsPara(final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getCallBacks() != null){
                    for(ProtocalCallBack callBack : getCallBacks()){
                        callBack.onSetHotStartGpsPara(status==0?true:false);
                    }
                }
            }
        });
    }

    /**
     * Parses the hot-start parameters from the device reply and posts them to every listener.
     */
    public void replyGetHotStartGpsPara(String json) {
        final GpsHotStartParam param = GsonUtil.analysisJsonToObject(json, GpsHotStartParam.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getCallBacks() != null){
                    for(ProtocalCallBack callBack : getCallBacks()){
                        callBack.onGetHotStartGpsPara(param);
                    }
                }
            }
        });

    }

    /**
     * Parses the connection-parameter reply and posts it to every listener.
     */
    public void replySetGpsConnParam(String json) {
        final ConnParamReply connParamReply = GsonUtil.analysisJsonToObject(json, ConnParamReply.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getCallBacks() != null){
                    for(ProtocalCallBack callBack : getCallBacks()){
                        callBack.onSetConnParam(connParamReply);
                    }
                }
            }
        });


    }

    /**
     * Parses the GPS control reply and posts it to every listener.
     */
    public void replyControlGps(String json) {
        final ControlGpsReply controlGpsReply = GsonUtil.analysisJsonToObject(json, ControlGpsReply.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getCallBacks() != null){
                    for(ProtocalCallBack callBack : getCallBacks()){
                        callBack.onControlGps(controlGpsReply);
                    }
                }
            }
        });
    }
}
