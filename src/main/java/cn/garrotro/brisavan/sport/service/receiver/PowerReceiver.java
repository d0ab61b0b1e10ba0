/*
 * Broadcast receiver that holds a given wake lock while the screen is off. It releases the lock on
 * any other broadcast it receives.
 */
package cn.garrotro.brisavan.sport.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 锁屏时持有唤醒锁，让记录在黑屏时继续；亮屏或解锁时释放
 */
public class PowerReceiver extends BroadcastReceiver {
    private final PowerManager.WakeLock wakeLock;

    public PowerReceiver(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (wakeLock == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // The isHeld checks keep acquire and release paired, because releasing a lock that is
            // not held throws.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
