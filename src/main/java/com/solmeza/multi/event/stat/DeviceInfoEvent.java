/*
 * Builds a hardware-type log whose payload is the caller's JSON text, stored unparsed under one
 * key, then appends the shared phone, device and app fields before returning it for upload.
 */
package com.solmeza.multi.event.stat;

import com.aliyun.sls.android.sdk.model.Log;

import static com.solmeza.multi.event.stat.EventStatConstant.KEY_LOG_TYPE;
import static com.solmeza.multi.event.stat.EventStatConstant.KEY_STAT_HARDWARE_LOG_DETAIL_INFO;
import static com.solmeza.multi.event.stat.EventStatConstant.VALUE_LOG_TYPE_HARDWARE;

class DeviceInfoEvent {
    static Log createHardwareLog(String logJson) {
        Log log = new Log();
        log.PutContent(KEY_LOG_TYPE, VALUE_LOG_TYPE_HARDWARE);
        log.PutContent(KEY_STAT_HARDWARE_LOG_DETAIL_INFO, logJson);
        CommonEvent.addCommonPara(log);
        return log;
    }
}
