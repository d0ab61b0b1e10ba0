/*
 * Keeps the BLE link and the bound device's clock in step with the phone by way of two static
 * broadcast receivers. listen registers both on the given Context, and unlisten removes them from
 * that same Context. When the Bluetooth adapter turns off, the receiver reports the disconnect and
 * tears down the link. When it turns on, a reconnect is scheduled through the shared Handler.
 * Time, time-zone and per-minute tick broadcasts resend the clock to a bound device, either at
 * once or when the daylight-saving state changes.
 */
package com.solmeza.multi.nativeprotocol;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.ExportJarFileConfig;
import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.BleScanTool;
import com.solmeza.multi.util.DebugLog;
import com.solmeza.multi.util.SPUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PhoneStatusListener {
    /**
     * SPUtils key for a counter that goes up by one each time the adapter reports STATE_OFF.
     */
    private static String BLUETOOTH_STATE_ = "BLUETOOTH_STATE_";

    /**
     * The no-argument Handler attaches to the Looper of the thread that first loads this class, so
     * delayed reconnects run on that thread.
     */
    private static Handler mHandler = new Handler();

    /**
     * 蓝牙状态监听 用于重连
     *
     */
    private static BroadcastReceiver mBluetoothStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent with no action is dropped here, before action.equals is called.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            DebugLog.d(action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Defaulting to STATE_OFF means an intent missing the extra is handled as the
                // adapter turning off.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_OFF) {
                    if (ExportJarFileConfig.isOutLocalLog()) {
                        ProtocolUtils.getInstance().showMessage("蓝牙关闭");
                    }
                    /**
                     * 蓝牙关闭的广播
                     */
                    context.sendBroadcast(new Intent("blueetooth.close"));
                    // The stored value defaults to 0, so the first shutdown stores 1 and the next
                    // stores 2.
                    int mCount = (int) SPUtils.get(BLUETOOTH_STATE_, 0);
                    mCount++;
                    SPUtils.put(BLUETOOTH_STATE_, Integer
                            .valueOf(mCount));
                    // Listeners are told of the disconnect first, then the link is closed and the
                    // connection timer cancelled, so no timer fires against a closed link.
                    BleManager.getInstance().callOnBLEDisConnected();

                    BleManager.getInstance().close();

                    BleManager.getInstance().cancelConnTimer();
                    return;
                } else if (state == BluetoothAdapter.STATE_ON) {
                    if (ExportJarFileConfig.isOutLocalLog()) {
                        ProtocolUtils.getInstance().showMessage("蓝牙打开");
                    }
                    /**
                     * 蓝牙打开的广播
                     */
                    context.sendBroadcast(new Intent("blueetooth.connect"));
                    // The MAC is read now, but the connect and bind flags are re-read inside the
                    // delayed task.
                    final String bindDeviceMac = BleSharedPreferences
                            .getInstance().getBindDeviceAddr();
                    BleScanTool.getInstance().reset();
                    // The reconnect runs 500 ms after the adapter is on, and only if the
                    // can-connect flag is set, the stored MAC is non-empty and the device is
                    // bound.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean isBindDevice = BleSharedPreferences.getInstance()
                                    .getIsCanConnect();
                            if (!isBindDevice || TextUtils.isEmpty(bindDeviceMac)) {
                                return;
                            }
                            boolean isBind = BleSharedPreferences.getInstance()
                                    .getIsBind();

                            if (!isBind) {
                                return;
                            }
                            BleManager.getInstance().reConnect();
                        }
                    }, 500);

                }

            }
        }
    };

    private static BroadcastReceiver mTimeZoneBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    resetTimeZone();
                    break;
                // Once a minute, checks whether the default time zone is in daylight time now and
                // compares that with the stored flag. For example, stored false and a DST start
                // give local true, so true is stored and the clock is resent.
                case Intent.ACTION_TIME_TICK:
                    TimeZone timeZone = TimeZone.getDefault();
                    Calendar calendar = Calendar.getInstance();
                    Date date = calendar.getTime();
                    boolean local = timeZone.inDaylightTime(date);
                    boolean device = BleSharedPreferences.getInstance().getSummerTime();
                    // True exactly when local and device differ.
                    if ((local && !device) || (!local && device)) {
                        BleSharedPreferences.getInstance().setSummerTime(local);
                        resetTimeZone();
                    }
                    break;
            }
        }
    };

    /**
     * The clock is pushed only while a device is bound, so time changes are ignored otherwise.
     */
    private static void resetTimeZone() {
        if (BleSharedPreferences.getInstance().getIsBind()) {
            ProtocolUtils.getInstance().setClock();
        }
    }

    public static void listen(Context ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        ctx.registerReceiver(mBluetoothStatusReceiver, filter);

        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);//每分钟变化
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);//设置了系统时间
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);//设置了系统时区
        ctx.registerReceiver(mTimeZoneBroadcast, timeFilter);
    }

    /**
     * Must follow listen on the same Context, since unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    public static void unlisten(Context ctx) {
        ctx.unregisterReceiver(mBluetoothStatusReceiver);
        ctx.unregisterReceiver(mTimeZoneBroadcast);
    }
}
