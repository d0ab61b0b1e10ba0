/*
 * Runs a scan service for a kitchen scale: it finds the scale by the local name "Foodiet" and
 * decodes its advertisement data with FoodScaleDecoder. Results go out through a MeasureDispatcher
 * and a local broadcast. onCreate starts BleScanService and registers scanReceiver, and each
 * onStartCommand sets category 123, builds a new dispatcher and decoder and requests the scan 500
 * ms later. A "Foodiet" advertisement sets mac, only that MAC's data is decoded, and onGetData
 * clears mac so the next measurement must find the scale again. stopFoodScan stops the scan and
 * then the service.
 */
package com.dravanex.scale.measure.broadcast;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.decoder.adapter.FoodScaleDecoder;
import com.dravanex.scale.decoder.DecoderCallback;
import com.dravanex.scale.decoder.BaseDecoder;
import com.dravanex.scale.measure.MeasureDispatcher;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;

/**
 * 厨房秤广播的Service
 */
public class ScaleFoodBroadcastService extends BleScanService implements DecoderCallback {
    /*Notification 的ID*/
    public static final int NOTICE_ID = 101;
    private static final String TAG = "ScaleFoodBroadcastService";
    private MeasureDispatcher measureDispatcher;
    private BaseDecoder decoder;
    /**
     * Empty or null until a "Foodiet" advertisement arrives; it is passed to the dispatcher, the
     * scale and the food-data broadcast, and onGetData resets it to "".
     */
    private String mac;
    private String channelId = "channelScaleFoodBroadcastServiceId";
    private String channelName = "channelScaleFoodBroadcastServiceName";

    @TargetApi(Build.VERSION_CODES.O)
    private Notification createNotification() {
        return new Notification.Builder(this, channelId)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("FoodFit Service")
                .setContentText("FoodFit Service")
                .build();
    }


    /**
     * Only used for postDelayed; the callback returns false and never handles messages itself. The
     * handler is bound to the looper of the thread that constructs the service.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    /**
     * Starts the service without extras, since onStartCommand reads nothing from the intent. The
     * start results are ignored.
     */
    public static void startFoodScan(Context context) {
        Intent intent = new Intent(context, ScaleFoodBroadcastService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Stops this service's scan by its scan ID first, then stops the service, whose onDestroy does
     * not stop the scan.
     */
    public static void stopFoodScan(Context context) {
        BleScanService.stopScan(context, "FOODFIT_BROADCAST_SCAN_ID");
        Intent intent = new Intent();
        intent.setClass(context, ScaleFoodBroadcastService.class);
        context.stopService(intent);
    }

    /**
     * Default scale and user handed to the decoder; onStartCommand sets the scale's category and
     * the receiver sets its MAC.
     */
    private BleScale scale = new BleScale();
    private BleUser user = new BleUser();

    /**
     * Decoder callback: sends the weight, the negative flag, the overload flag and the current mac
     * as one local broadcast, not through the dispatcher.
     */
    @Override
    public void getFoodScaleData(boolean bsign, boolean bload, double dweight) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mac);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_NEGATIVE", bsign);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_OVERLOAD", bload);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", dweight);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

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
                    // Unlike ScaleBroadcastService, this path is not gated on a connection, so
                    // state 5 reaches the dispatcher as soon as the scan starts.
                    if (scanId != null && scanId.equals("FOODFIT_BROADCAST_SCAN_ID")) {
                        onMeasureStateChange(5);
                    }
                    break;
                //搜索停止
                case "action_stop_scan":
                    scanId = intent.getStringExtra("extra_scan_id");
                    if (scanId == null || !scanId.equals("FOODFIT_BROADCAST_SCAN_ID")) {
                        return;
                    }
                    // Stopping this service's own scan triggers nothing further here.
                    break;
                //扫描失败
                case "action_scan_fail":
                    int errorCode = intent.getIntExtra("extra_scan_fail_type", 0);
                    if (errorCode == 0) {
                        return;
                    }
                    break;
                //搜索到设备
                case "action_device_appear":
                    ScanResult result = intent.getParcelableExtra("extra_device_appear");
                    if (result == null) {
                        return;
                    }
                    // Each advertisement named "Foodiet" overwrites mac, so the service follows
                    // the most recent such advertiser; other names leave mac as it is.
                    if ("Foodiet".equals(result.getLocalName())) {
                        mac = result.getMac();
                        measureDispatcher.setMac(mac);
                        scale.setMac(mac);
                    }
                    // Before any "Foodiet" advertisement, or right after onGetData cleared mac,
                    // all advertisements are ignored.
                    if (TextUtils.isEmpty(mac)) {
                        return;
                    }
                    if (!result.getMac().equals(mac)) {
                        return;
                    }
                    // Dispatched for every advertisement from the current MAC, before its data is
                    // checked.
                    onMeasureStateChange(5);
                    byte[] bytesValue = result.getScanRecord().getBytes();
                    // Advertisements without scan-record bytes only produce the state update
                    // above.
                    if (bytesValue == null || bytesValue.length <= 0) {
                        return;
                    }
                    //解析数据
                    decoder.decode(bytesValue);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        // Logs a failure to start the scanner but still registers the receiver and continues.
        if (!BleScanService.start(this)){
            QNLogUtils.logAndWrite(TAG, "onCreate--启动扫描服务失败");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_device_appear");
        filter.addAction("action_start_scan");
        filter.addAction("action_stop_scan");
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, filter);
    }

    /**
     * Every start builds a fresh dispatcher and decoder using the current mac, which may still be
     * empty, and posts another scan request 500 ms later. START_REDELIVER_INTENT asks the system
     * to redeliver the last intent after a restart, which leads back to this setup.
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
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG,"厨房秤服务启动失败");
        }

        scale.setScaleCategory(123);
        measureDispatcher = new MeasureDispatcher(mac, this);
        decoder = new FoodScaleDecoder(this, scale, user, this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleScanService.startScan(
                        ScaleFoodBroadcastService.this,
                        "FOODFIT_BROADCAST_SCAN_ID"
                );
            }
        }, 500);
        return START_REDELIVER_INTENT;
    }
    @Override
    public void onDestroy() {
        if (measureDispatcher != null) {
            measureDispatcher.dispatchState(0);
        }
        // State 0 is sent before the dispatcher is set to null, so it is the last state listeners
        // receive from this instance.
        if (measureDispatcher != null) {
            measureDispatcher = null;
        }
        if (decoder != null) {
            decoder = null;
        }
        // Any scan start still posted on the handler is removed before the handler is set to null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMeasureStateChange(int state) {
        if (measureDispatcher != null) {
            measureDispatcher.dispatchState(state);
        }
    }
    @Override
    public void onGetData(ScaleMeasuredBean scaleMeasuredBean) {
        // Clearing mac after each complete result makes the receiver ignore data until a "Foodiet"
        // advertisement sets it again.
        mac = "";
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
