/*
 * Reports whether a service with the given fully qualified class name appears among the running
 * services.
 */
package com.brarivik.s_ecg_module.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 系统状态
 */
public class FrameUtils {

    /**
     * 服务是否在运行
     */
    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry; on recent Android versions the list holds only
        // the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
