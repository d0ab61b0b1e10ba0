/*
 * Builds log records for protocol events. Every factory goes through createStatusLog, which writes
 * the log type and status, adds the cause only when it is not null, and appends the common
 * parameters. Success and failure variants differ only in status and cause. Connect success adds
 * the raw time and a ten-second bucket, and DFU success adds its duration and puts the file path
 * in the cause slot. The DFU progress logs use a doing or complete state plus a percent string.
 */
package com.solmeza.multi.event.stat;

import com.aliyun.sls.android.sdk.model.Log;

import static com.solmeza.multi.event.stat.EventStatConstant.*;

/**
 * Builds the records of protocol events: sync, bind, connect, test and DFU results.
 */
class ProtocolEvent {

    /**
     * Shared base for every record here; callers may add more content to the returned log.
     */
    private static Log createStatusLog(String logType, String status, String cause) {
        Log log = new Log();
        log.PutContent(KEY_LOG_TYPE, logType);
        log.PutContent(KEY_PROTOCOL_STATUS, status);
        // A null cause adds no cause key at all, so success records carry no cause entry.
        if (cause != null) {
            log.PutContent(KEY_PROTOCOL_CAUSE, cause);
        }
        // Common parameters are added last, after the type, status and cause.
        CommonEvent.addCommonPara(log);
        return log;
    }

    static Log createSyncSuccessLog(String syncType) {
        return createStatusLog(syncType, STATUS_SUCCESS, null);
    }

    static Log createSyncFailedLog(String syncType, String cause) {
        return createStatusLog(syncType, STATUS_FAILED, cause);
    }

    static Log createBindSuccessLog() {
        return createStatusLog(VALUE_LOG_TYPE_BIND, STATUS_SUCCESS, null);
    }

    static Log createBindFailedLog(String cause) {
        return createStatusLog(VALUE_LOG_TYPE_BIND, STATUS_FAILED, cause);
    }

    static Log createUnbindSuccessLog() {
        return createStatusLog(VALUE_LOG_TYPE_UNBIND, STATUS_SUCCESS, null);
    }

    static Log createUnbindFailedLog(String cause) {
        return createStatusLog(VALUE_LOG_TYPE_UNBIND, STATUS_FAILED, cause);
    }

    /**
     * The connect time is in seconds; the section groups it by ten seconds, e.g. 23 gives "20-30".
     */
    static Log createConnectSuccessLog(long connectTime) {
        Log log = createStatusLog(VALUE_LOG_TYPE_CONNECT_ACTION, STATUS_SUCCESS, null);
        // Stored as a decimal string built by concatenation.
        log.PutContent(KEY_CONNECT_TIME, "" + connectTime);
        // Integer division drops the remainder, so 9 gives 0-10, and exactly 30 gives 30-40 rather
        // than 20-30.
        long section = connectTime / 10 * 10;
        log.PutContent(KEY_CONNECT_TIME_SECTION, section + "-" + (section + 10));
        return log;
    }

    static Log createConnectFailedLog() {
        return createStatusLog(VALUE_LOG_TYPE_CONNECT_ACTION, STATUS_FAILED, null);
    }

    /**
     * Uses its own log type, so a failure cause is recorded apart from the plain connect failure
     * record.
     */
    static Log createConnectFailedEffectCauseLog(String cause) {
        return createStatusLog(VALUE_LOG_TYPE_CONNECT_FAILED_CAUSE, STATUS_FAILED, cause);
    }

    /**
     * The given key becomes the log type, and the boolean picks the success or failure status.
     */
    static Log createTestLog(String key, boolean isSuccess) {
        return createStatusLog(key, isSuccess ? STATUS_SUCCESS : STATUS_FAILED, null);
    }

    static Log createDfuSuccessLog(long duration, String filePath) {
        // The file path goes in the cause slot, so it is stored under the cause key, and a null
        // path leaves that key out.
        Log log = createStatusLog(VALUE_LOG_TYPE_DFU, STATUS_SUCCESS, filePath);
        log.PutContent(KEY_DFU_TIME, "" + duration);
        return log;
    }

    static Log createDfuFailedLog(String cause) {
        return createStatusLog(VALUE_LOG_TYPE_DFU, STATUS_FAILED, cause);
    }

    static Log createDfuErrorOccurred(String error) {
        return createStatusLog(VALUE_LOG_TYPE_DFU_ERROR_OCCURRED, STATUS_FAILED, error);
    }

    static Log createDfuInDoingStateLog(String percent) {
        // The status slot holds the doing state; the percent is stored under its own key, as
        // passed in.
        Log log = createStatusLog(VALUE_LOG_TYPE_DFU_COMPLETE_PERCENT, VALUE_DFU_STATE_DOING, null);
        log.PutContent(KEY_DFU_COMPLETE_STATE, percent);
        return log;
    }

    static Log createDfuInCompleteStateLog(String percent) {
        // Same layout as the doing record, with the complete state in the status slot.
        Log log = createStatusLog(VALUE_LOG_TYPE_DFU_COMPLETE_PERCENT, VALUE_DFU_STATE_COMPLETE, null);
        log.PutContent(KEY_DFU_COMPLETE_STATE, percent);
        return log;
    }
}
