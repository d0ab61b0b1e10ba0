/*
 * Process-wide singleton that binds to SleepService and forwards the start and stop of a night's
 * monitoring to it. bind drops any earlier binding, keeps the application context and binds with
 * BIND_AUTO_CREATE. The service reference and result callback are set only in onServiceConnected,
 * which arrives later on the main thread. The setting fields are only stored and returned here.
 */
package com.lanralix.qsleeplib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanralix.qsleeplib.imp.SleepResultCallBack;
import com.lanralix.qsleeplib.service.SleepService;

/**
 * 睡眠监测入口：SleepTool() 取得唯一实例，bind 绑定监测服务并设置结果回调，
 * startSleep / stopSleep 开始与结束一晚的监测，其余为监测设置。
 */
public class LanraLix {

    private static LanraLix sleepTool;

    private Context context;
    private ServiceConnection connection;
    private SleepService sleepService;
    // 开始监测前检查通知权限
    private boolean checkNotificManager = false;
    // 用加速度传感器检测体动
    private boolean openScreenSensor = false;
    // 循环播放静音，保持监测在后台运行
    private boolean openSilent = true;
    // 每个分析时段的秒数
    private int baseSecond = 30;

    private LanraLix() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized LanraLix SleepTool() {
        if (sleepTool == null) {
            sleepTool = new LanraLix();
        }
        return sleepTool;
    }

    public void bind(Context context, final SleepResultCallBack callBack) {
        // Any earlier binding is torn down first, which also stops the monitoring it was running.
        unbind();
        // The application context outlives the caller, so an Activity passed in isn't kept by the
        // singleton.
        this.context = context.getApplicationContext();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sleepService = ((SleepService.LocalBinder) service).getService();
                sleepService.setResultCallBack(callBack);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The platform calls this when the service's process goes away unexpectedly;
                // startSleep and stopSleep do nothing until the service reconnects.
                sleepService = null;
            }
        };
        this.context.bindService(new Intent(this.context, SleepService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (connection != null) {
            // Stopping before unbinding lets the service end monitoring while it is still
            // reachable.
            stopSleep();
            context.unbindService(connection);
            connection = null;
            sleepService = null;
        }
    }

    /**
     * @param cls 点击前台通知时发送广播的目标，可为 null
     */
    public void startSleep(Class<?> cls) {
        // Does nothing until onServiceConnected has run, so a call made straight after bind is
        // silently dropped.
        if (sleepService != null) {
            sleepService.startSleep(cls);
        }
    }

    public void stopSleep() {
        if (sleepService != null) {
            sleepService.stopSleep();
        }
    }

    public boolean getCheckNotificManager() {
        return checkNotificManager;
    }

    public void setCheckNotificManager(boolean checkNotificManager) {
        this.checkNotificManager = checkNotificManager;
    }

    public boolean getOpenScreenSensor() {
        return openScreenSensor;
    }

    public void setOpenScreenSensor(boolean openScreenSensor) {
        this.openScreenSensor = openScreenSensor;
    }

    public boolean getOpenSilent() {
        return openSilent;
    }

    public int getBaseSecond() {
        return baseSecond;
    }

    public void setBaseSecond(int baseSecond) {
        this.baseSecond = baseSecond;
    }
}
