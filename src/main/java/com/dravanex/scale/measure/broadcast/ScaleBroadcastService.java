/*
 * Runs as a started service that watches BLE scan broadcasts for the advertisement of one scale,
 * decodes it and relays the results through a MeasureDispatcher. The start methods pack the scale
 * and user into an intent. onStartCommand stores them, requests a scan under its own scan ID,
 * creates the dispatcher and picks a decoder by scale category. scanReceiver, registered in
 * onCreate, turns the scan events into state changes, decoding and an idle timeout that stops the
 * service after 5 s without matching data. onDestroy undoes all of this, and the DecodeListener
 * callbacks only forward to the dispatcher.
 */
package com.dravanex.scale.measure.broadcast;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dravanex.qnble.blemanage.profile.CheckException;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.qnble.utils.ServiceUtils;
import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.decoder.adapter.BroadcastDataDecoder;
import com.dravanex.scale.decoder.adapter.BroadcastDecoderImpl;
import com.dravanex.scale.decoder.DecodeListener;
import com.dravanex.scale.decoder.BaseDecoder;
import com.dravanex.scale.measure.MeasureDispatcher;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;

/**
 * 广播秤测量的Service
 */
public class ScaleBroadcastService extends Service implements DecodeListener {
    /*Notification 的ID*/
    public static final int NOTICE_ID = 103;
    private MeasureDispatcher measureDispatcher;
    private BaseDecoder decoder;
    /**
     * Copied from the scale in onStartCommand and handed to the dispatcher; incoming
     * advertisements are matched against scale.getMac() instead.
     */
    private String mac;
    private BleUser user;
    private BleScale scale;
    /**
     * Becomes true on the first advertisement from the scale's MAC and is cleared only in
     * onDestroy. It gates onMeasureStateChange and whether a scan stop ends the service.
     */
    private boolean connected;
    /**
     * Used on API 26+ both to create the notification channel and to build the notification, so
     * the two must stay equal.
     */
    private String channelId = "channelScaleBroadcastServiceId";
    private String channelName = "channelScaleBroadcastServiceName";

    /**
     * Called only from the API 26+ branch of onStartCommand, because the Notification.Builder
     * constructor that takes a channel ID needs that level.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification createNotification() {
        return new Notification.Builder(this, channelId)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("Service")
                .setContentText("Service")
                .setTicker("Service")
                .build();
    }

    /**
     * The delayed scan request and the idle timeout are both posted here on the main looper, so
     * removing all its callbacks cancels every pending action of this service.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Idle timeout: it is posted 5 s ahead when the scan starts and again on each non-empty
     * matching advertisement.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    /**
     * If BleScanService is not yet running it is started and the scan request is delayed 200 ms so
     * the scanner exists first. Otherwise the request is still posted, with 0 ms delay, and runs
     * after the current main-loop work.
     */
    private void startScan(final boolean checkGpsPermission) {
        long waitTime = 0;
        if (!ServiceUtils.isServiceRunning(this, BleScanService.class.getName())) {
            waitTime = 200;
            BleScanService.start(this);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleScanService.startScan(
                        ScaleBroadcastService.this,
                        "BROADCAST_SCAN_ID",
                        checkGpsPermission
                );
            }
        }, waitTime);
    }

    /**
     * Uses the same scan ID as startScan, so only this service's scan request is stopped.
     */
    private void stopScan() {
        BleScanService.stopScan(this, "BROADCAST_SCAN_ID");
    }


    /**
     * BleScanService broadcasts locally for every scan, so each scan event is checked against this
     * service's scan ID before it is acted on.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                //开始搜索
                case "action_start_scan":
                    String scanId = intent.getStringExtra("extra_scan_id");
                    if (scanId != null && scanId.equals("BROADCAST_SCAN_ID")) {
                        // Reaches the dispatcher only if connected is already true, which at the
                        // first scan start it usually is not.
                        onMeasureStateChange(5);
                        // Arms the idle timeout; if no matching non-empty advertisement re-arms it
                        // within 5000 ms, the service stops itself.
                        handler.postDelayed(stopRunnable, 1000 * 5);
                    }
                    break;
                //搜索停止
                case "action_stop_scan":
                    scanId = intent.getStringExtra("extra_scan_id");
                    if (scanId == null || !scanId.equals("BROADCAST_SCAN_ID")) {
                        return;
                    }
                    // A scan that stops before the scale was ever seen is ignored here; the
                    // pending idle timeout still ends the service.
                    if (!connected) {
                        return;
                    }
                    onDeviceDisconnected();
                    break;
                //扫描失败
                case "action_scan_fail":
                    // 0 is both the default for a missing extra and a value that is ignored, so
                    // only a nonzero code reports an error and stops the service.
                    int errorCode = intent.getIntExtra("extra_scan_fail_type", 0);
                    if (errorCode == 0) {
                        return;
                    }
                    onError("扫描广播秤失败", errorCode);
                    break;
                //搜索到设备
                case "action_device_appear":
                    ScanResult result = intent.getParcelableExtra("extra_device_appear");
                    if (result == null) {
                        return;
                    }
                    // The receiver is live from onCreate, so an advertisement can arrive before
                    // onStartCommand has stored a scale. The case is logged, reported with code
                    // 1212 and the service stops.
                    if (scale == null || TextUtils.isEmpty(scale.getMac())) {
                        QNLogUtils.logAndWrite("ScaleBroadcastService", "广播秤中的当前设备信息异常");
                        CheckException.sendCheckException(context, 1212);
                        stopSelf();
                        return;
                    }
                    // Exact, case-sensitive string comparison with the stored scale's MAC.
                    if (!result.getMac().equals(scale.getMac())) {
                        return;
                    }
                    // Runs on every matching advertisement, even one with no bytes, but it
                    // dispatches state 1 only on the first.
                    onDeviceConnected();
                    byte[] bytesValue = result.getScanRecord().getBytes();
                    if (bytesValue != null && bytesValue.length > 0) {
                        // Removing before posting keeps a single pending timeout; for example,
                        // advertisements at 0 s and 3 s put the stop at 8 s.
                        handler.removeCallbacks(stopRunnable);
                        handler.postDelayed(stopRunnable, 1000 * 5);
                        //解析数据
                        if (decoder != null) {
                            // Null for categories without a decoder, so the data is dropped while
                            // the connection state and timeout still update.
                            decoder.decode(bytesValue);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * On API 26+ startForegroundService obliges the service to call startForeground soon, which
     * onStartCommand does. Returns true when the system reports a component; any exception from
     * the start call is logged and returned as false.
     */
    public static boolean start(Context context, BleScale scale, BleUser user) {
        Intent intent = new Intent(context, ScaleBroadcastService.class);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_SCALE", scale);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER", user);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName cmp = context.startForegroundService(intent);
                return cmp != null;
            } else {
                ComponentName cmp = context.startService(intent);
                return cmp != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("ScaleBroadcastService", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Same as the three-argument start but also stores the flag that onStartCommand reads and
     * passes to the scan as checkGpsPermission. Without it the flag reads as false.
     */
    public static boolean start(Context context, BleScale scale, BleUser user, boolean checkGpsPermission) {
        Intent intent = new Intent(context, ScaleBroadcastService.class);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_SCALE", scale);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER", user);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_NOT_CHECK_GPS_PERMISSION", checkGpsPermission);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName cmp = context.startForegroundService(intent);
                return cmp != null;
            } else {
                ComponentName cmp = context.startService(intent);
                return cmp != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("ScaleBroadcastService", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Returns the result of stopService; the teardown itself happens in onDestroy.
     */
    public static boolean stop(Context context) {
        return context.stopService(new Intent(context, ScaleBroadcastService.class));
    }

    /**
     * Started-only service: binding is refused by returning null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registered before any start intent is handled, so scan events can arrive while scale is
     * still null (see the device-appear case).
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_start_scan");
        filter.addAction("action_stop_scan");
        filter.addAction("action_scan_fail");
        filter.addAction("action_device_appear");
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, filter);
    }

    /**
     * Can run several times for one instance; later starts replace user, scale and mac, and reuse
     * the existing dispatcher and decoder. An existing decoder keeps its class and only gets the
     * new scale and user.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
                //build a notification and make the foreground service
                startForeground(NOTICE_ID, createNotification());
                // stopForeground(true) right after startForeground meets the foreground-start
                // requirement and then removes the notification. The service keeps running as an
                // ordinary started service, and a failure here is only logged.
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("ScaleBroadcastService", "广播秤前台服务启动失败");
        }

        // Service's default return from onStartCommand is sticky, so a system restart can deliver
        // a null intent. Nothing can be done without a scale, so no further restart is requested.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        BleUser user = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER");
        BleScale scale = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_SCALE");
        boolean checkGps = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_NOT_CHECK_GPS_PERMISSION", false);
        if (user == null || scale == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        this.user = user;
        this.scale = scale;
        this.mac = scale.getMac();
        //开始扫描
        startScan(checkGps);
        if (measureDispatcher == null) {
            measureDispatcher = new MeasureDispatcher(mac, this);
        } else {
            measureDispatcher.setMac(mac);
        }
        // Only categories 120, 121 and 122 get a decoder; any other category leaves it null, and
        // matching advertisement data is then not decoded.
        if (decoder == null) {
            if (scale.getScaleCategory() == 121
                    || scale.getScaleCategory() == 120) {
                decoder = new BroadcastDecoderImpl(this, scale, user, this);
            } else if (scale.getScaleCategory() == 122) {
                decoder = new BroadcastDataDecoder(this, scale, user, this);
            }
        } else {
            decoder.setScale(scale);
            decoder.setUser(user);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        // Cleared first so state callbacks from the decoder during teardown are dropped by
        // onMeasureStateChange.
        connected = false;
        stopScan();
        // Removes the idle stop and any scan start still posted by startScan.
        handler.removeCallbacksAndMessages(null);
        if (measureDispatcher != null) {
            // A final state 0 is sent while the dispatcher still exists; it is set to null right
            // after.
            measureDispatcher.dispatchState(0);
        }
        // Undoes onDeviceConnected, which registered the decoder as the global config adapter.
        DecoderAdapterManager.getInstance().setConfigAdapter(null);
        if (measureDispatcher != null) {
            measureDispatcher = null;
        }

        if (decoder != null) {
            // Advertising is stopped only on API 21+ and only for BroadcastDecoderImpl, the one
            // decoder class here with stopAdvertise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (decoder instanceof BroadcastDecoderImpl) {
                    ((BroadcastDecoderImpl) decoder).stopAdvertise();
                }
            }
            decoder = null;
        }
        // Wrapped so that a failing unregister still lets logging and super.onDestroy run.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        QNLogUtils.logAndWrite("ScaleBroadcastService", "广播秤测量服务结束");
        super.onDestroy();
    }

    /**
     * Called for each matching advertisement; it re-registers the current decoder as config
     * adapter every time, which can be null.
     */
    public void onDeviceConnected() {
        if (!connected) {
            if (measureDispatcher != null) {
                measureDispatcher.dispatchState(1);
            }
        }
        connected = true;
        DecoderAdapterManager.getInstance().setConfigAdapter(decoder);
    }

    /**
     * Cancels the idle timeout so it cannot fire again, then stops the service.
     */
    public void onDeviceDisconnected() {
        handler.removeCallbacks(stopRunnable);
        stopSelf();
    }

    @Override
    public void onMeasureStateChange(int state) {
        if (!connected) {
            return;
        }
        if (measureDispatcher != null) {
            measureDispatcher.dispatchState(state);
        }
    }

    /**
     * Reports the error and then stops the service, which runs the full onDestroy teardown.
     */
    public void onError(final String errorMsg, int errorCode) {
        if (measureDispatcher != null) {
            measureDispatcher.dispatchError(errorMsg, errorCode);
        }
        stopSelf();
    }


    /**
     * Like the other forwarders below, it becomes a no-op once onDestroy has set the dispatcher to
     * null.
     */
    @Override
    public void onGetData(ScaleMeasuredBean scaleMeasuredBean) {
        if (measureDispatcher != null) {
            measureDispatcher.dispatchData(scaleMeasuredBean);
        }
    }

    @Override
    public void onGetRealTimeWeight(double rawWeight, double unitType) {
        if (measureDispatcher != null) {
            measureDispatcher.dispatchRealTimeWeight(rawWeight, unitType);
        }
    }

    @Override
    public void onGetStoreData(List<ScaleMeasuredBean> storeDatas) {
        if (measureDispatcher != null) {
            measureDispatcher.dispatchStoreData(storeDatas);
        }
    }
}
