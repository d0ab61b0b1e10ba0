/*
 * Service base that becomes a foreground service as soon as it is created, showing an ongoing
 * low-importance notification, and can later leave the foreground. Binding is not supported:
 * onBind returns null.
 */
package cn.garrotro.brisavan.sport.service.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * 前台服务基类：运动记录期间以通知保持前台，结束时撤下
 */
public class NotiService extends Service {
    private static final String CHANNEL_ID = "sport_location";
    /**
     * A fixed id, so repeated startForeground calls update the same notification instead of adding
     * another.
     */
    private static final int NOTI_ID = 2001;

    @Override
    public void onCreate() {
        super.onCreate();
        applyNotiKeepMech();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开启前台服务，通知栏显示“运动记录中”
     */
    public void applyNotiKeepMech() {
        Notification.Builder builder;
        // From Android 8.0 a notification needs a channel. Creating a channel that already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "运动记录", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // Falls back to a system icon when the app has no icon set, because a notification without
        // a small icon is rejected.
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_menu_mylocation;
        Notification notification = builder.setSmallIcon(icon)
                .setContentTitle("运动记录中")
                .setContentText("正在记录您的运动")
                .setOngoing(true)
                .build();
        startForeground(NOTI_ID, notification);
    }

    /**
     * 关闭前台服务
     */
    public void unApplyNotiKeepMech() {
        // Passing true also removes the notification.
        stopForeground(true);
    }
}
