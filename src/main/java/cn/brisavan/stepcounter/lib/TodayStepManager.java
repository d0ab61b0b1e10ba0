/*
 * Starts TodayStepService with startService. A repeated call reaches the running service instead
 * of creating a second instance.
 */
package cn.brisavan.stepcounter.lib;

import android.app.Application;
import android.content.Intent;

/**
 * 本机计步入口：启动后台计步服务 TodayStepService
 */
public class TodayStepManager {

    public static void init(Application application) {
        application.startService(new Intent(application, TodayStepService.class));
    }
}
