/*
 * Lazily created singleton that reports whether the screen is interactive; a missing PowerManager
 * is read as screen off.
 */
package cn.garrotro.brisavan.sport.service.location;

import android.content.Context;
import android.os.PowerManager;

/**
 * 屏幕状态
 */
public class PowerManagerUtil {
    private static PowerManagerUtil instance;

    public static synchronized PowerManagerUtil getInstance() {
        if (instance == null) {
            instance = new PowerManagerUtil();
        }
        return instance;
    }

    public boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
}
