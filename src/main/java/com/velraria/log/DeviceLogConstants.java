/*
 * Holds the log tag and the external-storage folder and file name for device reboot logs; the
 * folder path is built once, when the class loads.
 */
package com.velraria.log;

import android.os.Environment;

class DeviceLogConstants {

    static final String LOG_TAG = "DEVICE_REBOOT_LOG";

    /**
     * solmeza - 路径
     */
    private static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/solmeza2.2";

    /**
     * log file path
     **/
    static final String REBOOT_LOG_PATH = APP_ROOT_PATH + "/log/device";

    static final String REBOOT_LOG_FILE_NAME = "device_reboot_log.txt";
}
