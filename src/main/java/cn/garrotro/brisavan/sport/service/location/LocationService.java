/*
 * Runs AMap location for a sport session and stores it with NoSQL: one sport record per session,
 * one line record per segment between state changes, and each fix as an MLocation linked to both
 * by id. The sport state arrives through ACTION_BTN_STATE broadcasts, which also drive a
 * SportTimer whose ticks broadcast SportData under Common.DATA_RECORD. When the screen goes off,
 * an AlarmManager broadcast every 2000 ms triggers single fixes, and the sport activity may be
 * relaunched; screen-on cancels the alarm and resumes continuous fixes. It also requests system
 * location updates and GPS status, creates a partial wake lock handed to PowerReceiver, and lets a
 * Wi-Fi delegate react to each fix.
 */
package cn.garrotro.brisavan.sport.service.location;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.bean.LineRecord;
import cn.garrotro.brisavan.sport.bean.MLocation;
import cn.garrotro.brisavan.sport.bean.SportData;
import cn.garrotro.brisavan.sport.bean.SportRecord;
import cn.garrotro.brisavan.sport.map.LBSManager;
import cn.garrotro.brisavan.sport.map.eume.LocationEnum;
import cn.garrotro.brisavan.sport.service.SportTimer;
import cn.garrotro.brisavan.sport.service.receiver.PowerReceiver;
import cn.garrotro.brisavan.sport.simplenosql.NoSQL;
import cn.garrotro.brisavan.sport.simplenosql.NoSQLEntity;
import cn.garrotro.brisavan.sport.simplenosql.RetrievalCallback;
import cn.garrotro.brisavan.sport.ui.SportNoRecordAct;
import cn.garrotro.brisavan.sport.ui.SportRecordAct;
import cn.garrotro.brisavan.sport.utils.SportUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import java.util.List;

public class LocationService extends NotiService implements SportTimer.onTimeChangeListener {
    private final String TAG = getClass().getSimpleName();
    private ServiceReceiver receiver;//接收广播(暂停、继续、停止)
    /**
     * Written only by ServiceReceiver; null until the first button broadcast, so earlier fixes
     * match no branch.
     */
    private LocationEnum mCurrentState;//当前状态
    private MGpsStatus gpsStatus;//GPS状态的监听
    private LocationManager locationManager;

    private IWifiAutoCloseDelegate mWifiAutoCloseDelegate = new WifiAutoCloseDelegate();//定位收到关闭WIFI代理
    /**
     * Set true in onStartCommand only when the delegate reports itself useful; it gates the
     * delegate calls after each fix.
     */
    private boolean mIsWifiCloseable = false;//是否能关闭WIFI

    private Intent alarmIntent = null;
    private PendingIntent alarmPi = null;
    private AlarmManager alarm = null;
    private boolean isDo = false;
    /**
     * Activity launched on screen-off, chosen from needGps in onStartCommand.
     */
    private Class clazz;

    //保活的service
    private PowerReceiver powerReceiver = null;
    private boolean isRegisterPower = false;// 是否注册 锁屏开屏广播
    private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;

    private boolean isWriteLog = false;

    /**
     * Taken from the "needGps" extra, defaulting to true.
     */
    private Boolean needGps = true;
    /**
     * State seen at the previous successful fix; a difference from mCurrentState marks a
     * transition.
     */
    private LocationEnum cacheEnums;
    /**
     * Start time in ms of the current sport record, also its entity id.
     */
    private long currentRecordId;
    /**
     * Start time in ms of the current line record, also its entity id.
     */
    private long currentLineRecordId;
    private SportTimer sportTimer;

    @Override
    public void onCreate() {
        // The receivers and system location start at creation, but AMap location starts only in
        // onStartCommand.
        super.onCreate();
        registboardcast();
        initSystemGps();
    }

    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each alarm broadcast asks for one fix, which reaches locationListener like the
            // continuous ones.
            if (intent.getAction().equals("LOCATION")) {
                startLocation(false);
            }
        }
    };

    //开启后台定时器，闹钟（设置时间，多长时间定位一次）
    private void initAlarmManager() {

        if (alarmIntent == null)
            alarmIntent = new Intent();
        alarmIntent.setAction("LOCATION");
        // getBroadcast with the same action and request code 0 yields a matching PendingIntent,
        // which removeAlarm cancels.
        alarmPi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOCATION");
        registerReceiver(alarmReceiver, filter);
        if (alarm != null) {
            // RTC_WAKEUP with a 2000 ms period wakes the device to deliver each broadcast while
            // the screen is off.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, SystemClock.currentThreadTimeMillis(), 2 * 1000, alarmPi);
        }
    }

    //移除定时器
    private void removeAlarm() {
        // alarm is nulled so a second call does nothing; alarmReceiver stays registered until
        // onDestroy.
        if (alarm != null) {
            alarm.cancel(alarmPi);
            alarm = null;
        }
    }


    /**
     * 注册广播
     */
    private void registboardcast() {
        // The null check keeps this to one registration per service instance.
        if (receiver == null) {
            receiver = new ServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Common.ACTION_BTN_STATE);//运动按钮的动作集合
            filter.addAction(Intent.ACTION_SCREEN_ON);//开屏
            filter.addAction(Intent.ACTION_SCREEN_OFF);//锁屏
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 监听Gps
     */
    private void initSystemGps() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Asks only among enabled providers for fine accuracy at low power, falling back to
        // GPS_PROVIDER when none matches.
        String provider = locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(provider)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        // 请求获取位置信息
        locationManager.requestLocationUpdates(provider, 2000, 10, locationListener2);
        if (gpsStatus == null) {
            gpsStatus = new MGpsStatus(getApplicationContext(), locationManager);
        }
        gpsStatus.registGpsStatus();
    }

    /**
     * Converts each system fix from GPS coordinates to AMap's coordinate system; a failing
     * conversion is printed and later updates still arrive.
     */
    private final LocationListener locationListener2 = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // 使用第三方库将GPS坐标转换成高德坐标
            CoordinateConverter converter = new CoordinateConverter(getApplicationContext());
            converter.from(CoordinateConverter.CoordType.GPS);
            try {
                converter.coord(new DPoint(location.getLatitude(), location.getLongitude()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent, as the system delivers when restarting a sticky service, returns before
        // any setup.
        if (intent == null) return START_STICKY;
        //启动定位
        needGps = intent.getBooleanExtra("needGps", true);
        // With GPS, continuous AMap fixes start at once and SportRecordAct is the screen-off
        // target; without, no AMap location starts here.
        if (needGps) {
            clazz = SportRecordAct.class;
            startLocation(true);
        } else clazz = SportNoRecordAct.class;

        //关闭WIFI的业务初始化
        if (mWifiAutoCloseDelegate.isUseful(getApplicationContext())) {
            mIsWifiCloseable = true;
            mWifiAutoCloseDelegate.initOnServiceStarted(getApplicationContext());
        }

        //锁屏开屏广播注册
        registerPowerReceiver();
        return START_STICKY;
    }

    /**
     * 服务摧毁时，关闭后台定位相关
     */
    @Override
    public void onDestroy() {
        //关闭前台服务
        unApplyNotiKeepMech();

        if (locationListener2 != null) {
            locationManager.removeUpdates(locationListener2);
        }
        //注销GPS状态的监听
        gpsStatus.unRegistGpsStatus();

        //关闭定位
        stopLocation();
        removeAlarm();
        // isHeld guards release, so an unheld wake lock is never released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as alarmReceiver is until the screen first goes off, so these calls are
        // wrapped.
        try {
            //注销锁屏开屏广播
            unregisterPowerReceiver();
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            if (alarmReceiver != null) {
                unregisterReceiver(alarmReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * true开启连续定位
     */
    void startLocation(boolean b) {
        // false gives one fix, as the alarm path uses; true gives continuous fixes every 2000 ms;
        // both go to locationListener.
        if (!b) {
            LBSManager.getInstance(this).onceLocation(this, locationListener);
        } else {
            LBSManager.getInstance(this).startLocation(this, locationListener, 2000);
        }
    }


    /**
     * 高德地图停止定位
     */
    void stopLocation() {
        LBSManager.getInstance(this).stopLocation();
    }


    /**
     * 高德地图定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            isWriteLog = !PowerManagerUtil.getInstance().isScreenOn(LocationService.this);

            // A null fix is skipped before its error code is read.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                MLocation location = SportUtils.changeData(aMapLocation);

                // Trace for fixes in START, START, PAUST, CONTINUE, END: the first START creates
                // the record and line A; PAUST ends A and opens pause line B; CONTINUE ends B and
                // opens line C; END ends C and the record. Every fix except END is stored under
                // the current line.
                if (mCurrentState == LocationEnum.START) {//开始的时候又
                    if (cacheEnums != mCurrentState) {
                        startSportRecord(System.currentTimeMillis());
                        startLineRecord(System.currentTimeMillis(), currentRecordId, false);
                    }
                    insertMlocation(location, currentRecordId, currentLineRecordId);
                } else if (mCurrentState == LocationEnum.CONTINUE) {
                    if (cacheEnums != mCurrentState) {//继续的时候又
                        endLineRecord(currentLineRecordId);
                        startLineRecord(System.currentTimeMillis(), currentRecordId, false);
                    }
                    insertMlocation(location, currentRecordId, currentLineRecordId);
                } else if (mCurrentState == LocationEnum.PAUST) {//暂停的时候又
                    if (cacheEnums != mCurrentState) {
                        endLineRecord(currentLineRecordId);
                        startLineRecord(System.currentTimeMillis(), currentRecordId, true);
                    }
                    insertMlocation(location, currentRecordId, currentLineRecordId);
                } else if (mCurrentState == LocationEnum.END) {//停止的时候又
                    // Like the other states, END is gated on a change, so the end times are
                    // written once.
                    if (cacheEnums != mCurrentState) {
                        endLineRecord(currentLineRecordId);
                        endSportRecord(currentRecordId);
                    }
                }
                // Updated only on successful fixes, so a state change is handled on the next
                // successful fix however many failures come between.
                cacheEnums = mCurrentState;

            }
            //向外发送定位结果
            sendLocationBroadcast(aMapLocation);
            if (!mIsWifiCloseable || aMapLocation == null) {//确保此操作一定在sendLocationBroadcast(aMapLocation);后
                return;
            }
            //获取当前Wifi状态
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功，调用相应策略
                mWifiAutoCloseDelegate.onLocateSuccess(getApplicationContext(), PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()), Utils.isMobileAva(getApplicationContext()));
            } else {
                //定位失败，调用相应策略
                mWifiAutoCloseDelegate.onLocateFail(getApplicationContext(), aMapLocation.getErrorCode(), PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()), Utils.isWifiCon(getApplicationContext()));
            }

        }

        private void sendLocationBroadcast(AMapLocation aMapLocation) {
        }

    };

    /**
     * 向外发送消息
     *
     * @param mapTraceChange
     */
    public void sendMsg(String mapTraceChange) {
        // The SportData sits under a key equal to the action; distance and average speed are set
        // to 1 and location to an empty string, so only sportTime varies.
        Intent intent = new Intent();
        intent.setAction(mapTraceChange);

        SportData data = new SportData();
        data.setDistance(1);
        data.setLocation("");
        data.setAvSpeed(1);
        // sportTimer is set here because this method is only called from onTimeChange, which the
        // timer itself fires.
        data.setSportTime(sportTimer.getmCurrentTime());

        intent.putExtra(mapTraceChange, data);
        intent.addFlags(0x01000000);
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 接收广播的接收器
     */
    class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The button state is stored before dealTimer reads it.
            if (action.contains(Common.ACTION_BTN_STATE)) {//接收到运动按钮的广播
                mCurrentState = (LocationEnum) intent.getParcelableExtra(Common.ACTION_BTN_STATE);
                dealTimer();
            } else if (action.contains(Intent.ACTION_SCREEN_ON)) {//开屏
                removeAlarm();
                startLocation(true);
            } else if (action.contains(Intent.ACTION_SCREEN_OFF)) {//关屏
                initAlarmManager();
                // The launch runs only when another app's activity is on top;
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                if (!isAppOnForegroundByActivity(getApplicationContext())) {
                    try {
                        Intent intent1 = new Intent(LocationService.this,clazz);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 开始时生成一条运动记录，以开启时间作为记录的id，之后的线路和定位点都通过这个id关联到这次运动。
     *
     * @param currentTimeMillis 这次开启的时间（毫秒）
     */
    private void startSportRecord(long currentTimeMillis) {
        Log.d(TAG, "运动记录——startSportRecord " + currentTimeMillis);
        this.currentRecordId = currentTimeMillis;
        //设置存储一条运动记录
        NoSQLEntity<SportRecord> recordEntity = new NoSQLEntity<SportRecord>("bucket_sport_record", String.valueOf(currentTimeMillis));

        SportRecord sportRecord = new SportRecord();
        // The start time comes from a second clock read, so it can differ from the id by a few ms.
        sportRecord.setmStartTime(System.currentTimeMillis());
        recordEntity.setData(sportRecord);

        NoSQL.with(getApplicationContext()).using(SportRecord.class).save(recordEntity);
    }

    /**
     * 结束点(停止运动)
     *
     * @param currentRecordId 这次运动开始时的id
     */
    private void endSportRecord(long currentRecordId) {
        Log.d(TAG, "运动记录——endSportRecord " + currentRecordId);
        // Retrieval is asynchronous, so the end time is the moment results arrive; a missing
        // record leaves nothing changed.
        NoSQL.with(getApplicationContext()).using(SportRecord.class).bucketId("bucket_sport_record").entityId(String.valueOf(currentRecordId)).retrieve(new RetrievalCallback<SportRecord>() {
            @Override
            public void retrievedResults(List<NoSQLEntity<SportRecord>> results) {
                if (results == null || results.isEmpty()) return;
                NoSQLEntity<SportRecord> recordNoSQLEntity = results.get(0);

                SportRecord data = recordNoSQLEntity.getData();
                data.setmEndTime(System.currentTimeMillis());

                recordNoSQLEntity.setData(data);

                NoSQL.with(getApplicationContext()).using(SportRecord.class).save(recordNoSQLEntity);
            }
        });
    }


    /**
     * 开启一条线路记录，以开启时间作为线路的id，并标记是暂停段还是继续段。
     *
     * @param currentTimeMillis
     * @param currentRecordId   运动记录的id用于判断这次线路是属于这次运动
     * @param b                 暂停还是继续
     */
    private void startLineRecord(long currentTimeMillis, long currentRecordId, boolean b) {
        Log.e(TAG, "startLineRecord " + currentTimeMillis);
        this.currentLineRecordId = currentTimeMillis;

        NoSQLEntity<LineRecord> recordEntity = new NoSQLEntity<>("bucket_line_record", String.valueOf(currentTimeMillis));

        LineRecord lineRecord = new LineRecord();
        // true marks a pause segment; mContinueTime holds the segment's start.
        lineRecord.setPauseLine(b);
        lineRecord.setmContinueTime(System.currentTimeMillis());

        lineRecord.setSportRecordId(currentRecordId);

        recordEntity.setData(lineRecord);
        NoSQL.with(getApplicationContext()).using(LineRecord.class).save(recordEntity);
    }

    /**
     * 结束线路：按开始时的id找到这条线路，找到后才设置它的结束时间。
     *
     * @param currentLineRecordId
     */
    private void endLineRecord(long currentLineRecordId) {
        Log.e(TAG, "endLineRecord " + currentLineRecordId);
        // The id is passed by value, so the old line is ended even though startLineRecord replaces
        // currentLineRecordId right after this call.
        NoSQL.with(getApplicationContext()).using(LineRecord.class).bucketId("bucket_line_record").entityId(String.valueOf(currentLineRecordId)).retrieve(new RetrievalCallback<LineRecord>() {
            @Override
            public void retrievedResults(List<NoSQLEntity<LineRecord>> results) {
                if (results == null || results.isEmpty()) return;
                NoSQLEntity<LineRecord> recordNoSQLEntity = results.get(0);

                LineRecord data = recordNoSQLEntity.getData();
                // mPauseTime holds the segment's end.
                data.setmPauseTime(System.currentTimeMillis());

                recordNoSQLEntity.setData(data);
                NoSQL.with(getApplicationContext()).using(LineRecord.class).save(recordNoSQLEntity);
            }
        });
    }


    /**
     * 插入数据
     * 定位点通过运动记录id和线路记录id关联到所属的运动和线路
     *
     * @param location
     * @param sportRecordId 运动记录
     * @param lineRecordId  线路记录
     */
    private void insertMlocation(MLocation location, long sportRecordId, long lineRecordId) {
        Log.e(TAG, "insertMlocation " + location.getLongitude() + ", " + location.getLatitude() + ", " + location.getSpeed());
        // The entity id is the insertion time in ms, not the fix time; the passed location is
        // given both ids before it is saved.
        NoSQLEntity<MLocation> recordEntity = new NoSQLEntity<MLocation>("bucket_m_location", String.valueOf(System.currentTimeMillis()));
        location.setSportRecordId(sportRecordId);

        //连接这次线路的记录
        location.setLineRecordId(lineRecordId);
        recordEntity.setData(location);
        NoSQL.with(getApplicationContext()).using(MLocation.class).save(recordEntity);
    }

    @Override
    public void onTimeChange(Long timeLong) {
        // Every timer tick sends one SportData broadcast.
        sendMsg(Common.DATA_RECORD);

    }


    /*************************
     * 黑科技保活
     ************************/
    /**
     * 注册锁屏开屏广播接收器
     */
    private void registerPowerReceiver() {
        if (isRegisterPower) {
            return;
        }

        // powerManager may not be set yet when the screen has not gone off, so it is fetched here.
        if (powerManager == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null && powerManager != null) {
            // The lock is created but not acquired here; it is handed to PowerReceiver.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        }

        if (powerReceiver == null) {
            powerReceiver = new PowerReceiver(wakeLock);
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(powerReceiver, filter);

        isRegisterPower = true;
    }

    /**
     * 注销锁屏开屏广播接收器
     */
    private void unregisterPowerReceiver() {
        if (powerReceiver != null) {
            unregisterReceiver(powerReceiver);
        }
        // Clears the flag so registerPowerReceiver can run again, reusing the same powerReceiver.
        isRegisterPower = false;
    }


    //时间
    private void dealTimer() {
        // Each START resets the count to 0; the timer is created lazily once; PAUST, CONTINUE and
        // END do nothing before a START.
        if (mCurrentState == LocationEnum.START) {
            if (sportTimer == null) {
                sportTimer = new SportTimer();
                sportTimer.setOnTimeChangeListener(this);
            }
            sportTimer.start();
        } else if (mCurrentState == LocationEnum.PAUST) {
            if (sportTimer != null) sportTimer.pause();
        } else if (mCurrentState == LocationEnum.CONTINUE) {
            if (sportTimer != null) sportTimer.restart();
        } else if (mCurrentState == LocationEnum.END) {
            if (sportTimer != null) sportTimer.stop();
        }
    }

    public boolean isAppOnForegroundByActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        // Compares only the top activity of the most recent task with this package; an empty list
        // gives false.
        if (!runningTasks.isEmpty()) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
