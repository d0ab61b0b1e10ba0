/*
 * Builds a feedback log from a type label and free extra text, tagged with log_type set to
 * feedback and completed with the shared phone, device and app fields. EventStat.onFeedback
 * uploads it with the caller's callback.
 */
package com.solmeza.multi.event.stat;

import com.aliyun.sls.android.sdk.model.Log;

import static com.solmeza.multi.event.stat.EventStatConstant.KEY_FEEDBACK_EXTRA;
import static com.solmeza.multi.event.stat.EventStatConstant.KEY_FEEDBACK_TYPE;
import static com.solmeza.multi.event.stat.EventStatConstant.KEY_LOG_TYPE;
import static com.solmeza.multi.event.stat.EventStatConstant.VALUE_LOG_TYPE_FEEDBACK;

class FeedbackEvent {
    static Log createFeedbackLog(String type, String extraInfo) {
        Log log = new Log();
        log.PutContent(KEY_LOG_TYPE, VALUE_LOG_TYPE_FEEDBACK);
        log.PutContent(KEY_FEEDBACK_TYPE, type);
        log.PutContent(KEY_FEEDBACK_EXTRA, extraInfo);
        CommonEvent.addCommonPara(log);
        return log;
    }
}
