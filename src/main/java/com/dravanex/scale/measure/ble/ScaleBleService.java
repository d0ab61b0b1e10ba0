/*
 * Android service that holds one BLE connection to a scale and relays its traffic. The static
 * start method puts the scale and user into the start Intent. onStartCommand stores them and
 * points the MeasureDispatcher at the scale's MAC before handing over to BleProfileService, whose
 * manager comes from initializeManager. On connection, a decoder that depends on the scale
 * category is created and registered with DecoderAdapterManager. Characteristic changes go to that
 * decoder. Its callbacks are forwarded to the dispatcher, to the BLE manager for writes, or out as
 * local broadcasts. onDestroy clears the decoder and adapters and reports state 0 before the
 * service stops.
 */
package com.dravanex.scale.measure.ble;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.decoder.wifi.ScaleDecoderImpl;
import com.dravanex.scale.decoder.wifi.WifiConfigDecoder;
import com.dravanex.scale.decoder.wifi.WifiDecoderCallback;
import com.dravanex.scale.level.BaseLevelEvaluator;
import com.dravanex.scale.level.LevelEvaluator;
import com.dravanex.scale.level.LevelManager;
import com.dravanex.scale.measure.MeasureDispatcher;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;

/**
 * 体脂秤Service
 */
public class ScaleBleService extends BleProfileService implements WifiDecoderCallback, BleDecoderManager.Callback {
    /**
     * Notification id passed to startForeground.
     */
    public static final int NOTICE_ID = 102;

    /**
     * Created on the first initializeManager call and returned on every later call.
     */
    private BleDecoderManager bleManager;

    /**
     * Set only by setHoltek; nothing in this service resets it.
     */
    private boolean holtek;
    private MeasureDispatcher measure;
    /**
     * Null until onDeviceConnected and again after onDestroy; while it is null, incoming data is
     * dropped and the fat and BMI reply is skipped.
     */
    private ScaleDecoderImpl decoder;
    private BleUser user;
    private BleScale scale;
    /**
     * The same channel id names the channel made in onStartCommand and the builder in
     * createNotification, so the two must match.
     */
    private String channelId = "channelScaleBleServiceId";
    private String channelName = "channelScaleBleServiceName";

    /**
     * The Notification.Builder constructor that takes a channel id needs API 26, and this method
     * is called only inside the Android O check.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification createNotification() {
        Notification.Builder builder = new Notification.Builder(this, channelId)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("Service")
                .setContentText("Service")
                .setTicker("Service");
        return builder.build();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.d("ScaleBleService", "--------------------1");
            // A service launched with startForegroundService must call startForeground soon after
            // it starts; stopForeground(true) then removes the notification at once, and any
            // failure is logged without stopping the start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
                startForeground(NOTICE_ID, createNotification());
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("ScaleBleService", "蓝牙秤前台服务启动失败");
        }
        // A null intent carries no scale or user, so the service returns without connecting.
        if (intent == null) {
            return START_NOT_STICKY;
        }


        BleUser _user = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER");
        BleScale _scale = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_SCALE");
        // Without both extras, a service that has no manager yet stops itself, while one with a
        // manager only drops the current connection and keeps running.
        if (_user == null || _scale == null) {
            if (bleManager == null) {
                stopSelf();
            } else {
                bleManager.disconnect();
            }
            return START_NOT_STICKY;
        }
        user = _user;
        scale = _scale;

        // The address is set before the base class runs its own onStartCommand, and an existing
        // dispatcher is reused with only its address changed.
        mDeviceAddress = scale.getMac();
        if (measure == null) {
            measure = new MeasureDispatcher(mDeviceAddress, this);
        } else {
            measure.setDeviceAddress(mDeviceAddress);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected BleManager initializeManager() {
        if (bleManager == null) {
            bleManager = new BleDecoderManager(this.getApplicationContext());
        }
        return bleManager;
    }

    @Override
    public boolean isHoltek() {
        return holtek;
    }

    @Override
    public void setHoltek() {
        holtek = true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void readBattery() {
        // Stays false when no manager exists; the result is only logged.
        boolean status = false;
        if (bleManager != null) {
            status = bleManager.readBattery();
        }
        QNLogUtils.log("ScaleBleService", "readBattery:" + status);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onReceiveData(BluetoothGattCharacteristic characteristic) {
        if (decoder == null) {
            return;
        }
        QNLogUtils.logAndWrite("收到 " + QNLogUtils.byte2hex(characteristic.getValue()));
        decoder.onCharacteristicChanged(characteristic);
    }

    @Override
    public void onMeasureStateChange(int state) {
        QNLogUtils.log("ScaleBleService", "onMeasureStateChange--newState:" + state);
        // State changes that arrive while not connected are discarded rather than dispatched.
        if (!mConnected) {
            return;
        }
        if (measure != null) {
            measure.dispatchMeasureState(state);
        }
    }


    /**
     * 写数据回调
     *
     * @param data 写的byte[]数据
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onWriteBleData(byte[] data) {
        QNLogUtils.logAndWrite("发送 " + QNLogUtils.byte2hex(data));
        bleManager.writeBleData(data);
    }

    /**
     * 向设备写返回的reveive数据
     * 需要发送的byte[]
     *
     * @param data byte[]
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onWriteScaleData(byte[] data) {
        QNLogUtils.logAndWrite("发送 " + QNLogUtils.byte2hex(data));
        bleManager.writeScaleData(data);
    }

    /**
     * 向设备写返回的Model数据
     * 需要发送的byte[]
     *
     * @param data byte[]
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onWriteModelData(byte[] data) {
        QNLogUtils.logAndWrite("发送型号命令: " + QNLogUtils.byte2hex(data));
        bleManager.writeModelData(data);
    }

    /**
     * 实时体重
     *
     * @param realTimeWeight 实时体重
     */
    @Override
    public void onGetRealTimeWeight(double realTimeWeight, double scaleType) {
        if (measure != null) {
            measure.dispatchRealTimeWeight(realTimeWeight, scaleType);
        }
    }

    /**
     * 获取最终结果
     *
     * @param measuredBean measuredBean
     */
    @Override
    public void onGetData(ScaleMeasuredBean measuredBean) {
        if (measure != null) {
            measure.dispatchData(measuredBean);
        }
    }

    /**
     * 存储数据
     *
     * @param dataList dataList
     */
    @Override
    public void onGetStoreData(List<ScaleMeasuredBean> dataList) {
        if (measure != null) {
            measure.dispatchStoreData(dataList);
        }
    }

    @Override
    public void getWriteScaleModel(String mac, String internalModel) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_WRITE_SCALE_MODEL");
        intent.putExtra("com.dravanex.scale.constant.EXTRA_WRITE_SCALE_MODEL_MAC", mac);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_WRITE_SCALE_MODEL_INTERNALMODEL", internalModel);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void writeScaleModelSuccess() {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_WRITE_SCALE_MODEL_SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onGetBatteryInfo(int battery) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
        intent.putExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", battery);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNeedSetFatAndBmiLevel(ScaleMeasuredBean fatAndBmiEntity) {
        // The bean is passed through generate, and the level evaluator from LevelManager is used,
        // falling back to a new LevelEvaluator when none is registered; body fat, BMI and their
        // levels are then sent back to the scale by the decoder.
        ScaleMeasuredBean handledFatAndBmiEntity = fatAndBmiEntity.generate();
        if (decoder != null) {
            BaseLevelEvaluator evaluator = LevelManager.getInstance().getEvaluator();
            if (evaluator == null) {
                evaluator = new LevelEvaluator();
            }
            if (handledFatAndBmiEntity != null) {
                BleScaleData bleScaleData = handledFatAndBmiEntity.getData();
                decoder.sendWeightData(bleScaleData.getBodyfat(), evaluator.getFatLevel(bleScaleData),
                        bleScaleData.getBmi(), evaluator.getBmiLevel(bleScaleData));
            }

        }
    }

    @Override
    public void isHeartRateScale(boolean isHeartRateScale) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_IS_SUPPORT_DATA");
        intent.putExtra("com.dravanex.scale.constant.IS_SUPPORT_HEART_DATA", isHeartRateScale);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // this scale category also needs the double decoder adapter
        if (scale.getScaleCategory() == 130) {
            decoder = new WifiConfigDecoder(scale, user, this);
            DecoderAdapterManager.getInstance().setDoubleDecoderAdapter((WifiConfigDecoder) decoder);
        } else {
            decoder = new ScaleDecoderImpl(scale, user, this);
        }
        DecoderAdapterManager.getInstance().setConfigAdapter(decoder);
    }

    /**
     * Releases the decoders, disconnects a still connected device and stops the measurement.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        // The decoder and adapters are cleared first so that nothing more is decoded, and the
        // double adapter is cleared only for category 130, matching onDeviceConnected. State 0 is
        // dispatched before the dispatcher is dropped.
        decoder = null;
        DecoderAdapterManager.getInstance().setConfigAdapter(null);
        if (scale != null && scale.getScaleCategory() == 130) {
            DecoderAdapterManager.getInstance().setDoubleDecoderAdapter(null);
        }
        if (bleManager != null && mConnected) {
            bleManager.disconnect();
        }
        mConnected = false;
        if (measure != null) {
            measure.dispatchMeasureState(0);
        }
        mDeviceAddress = null;
        measure = null;
        QNLogUtils.logAndWrite("秤连接服务onDestroy");
        super.onDestroy();
    }

    /**
     * Returns true only when the start call returns a component name, and false on any exception.
     * On Android O and later it uses startForegroundService, which is why onStartCommand calls
     * startForeground.
     */
    public static boolean start(Context context, BleScale scale, BleUser user) {
        boolean status = false;
        try {
            Intent intent = new Intent(context, ScaleBleService.class);
            intent.putExtra("com.dravanex.scale.constant.EXTRA_SCALE", scale);
            intent.putExtra("com.dravanex.scale.constant.EXTRA_USER", user);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("ScaleBleService", "--------------------0");
                if (context.startForegroundService(intent) != null) {
                    status = true;
                }
            } else {
                if (context.startService(intent) != null) {
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    /**
     * Returns the result of stopService, or false when the call throws.
     */
    public static boolean stop(Context context) {
        try {
            return context.stopService(new Intent(context, ScaleBleService.class));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
