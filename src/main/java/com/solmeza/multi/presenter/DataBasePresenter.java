/*
 * Gives subclasses and same-package callers shared helpers, on top of BaseRunnable, for chunked
 * logging, the current bind id and message display. Apart from its lazily created singleton it
 * holds no state.
 */
package com.solmeza.multi.presenter;

import com.solmeza.multi.nativeprotocol.BaseRunnable;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.DebugLog;
import com.solmeza.multi.util.LogUtil;
import com.solmeza.multi.util.MessageType;

public class DataBasePresenter extends BaseRunnable {

    private static DataBasePresenter instance;

    public synchronized static DataBasePresenter getInstance() {
        if (instance == null) {
            instance = new DataBasePresenter();
        }

        return instance;
    }

    void dMessage(String Tag, String message) {
        // Messages over 4000 characters are split, and each slice also goes to the sync log. For
        // example, 9000 characters gives slices 0-4000, 4000-8000 and 8000-9000. A message of
        // exactly 4000 takes the short path.
        if (message.length() > 4000) {
            // long messages are logged in chunks of 4000 characters
            for (int start = 0; start < message.length(); start += 4000) {
                int max = start + 4000;
                if (max < message.length()) {
                    LogUtil.writeSyncLog(Tag + message.substring(start, max));
                    DebugLog.d(Tag + message.substring(start, max));
                } else {
                    LogUtil.writeSyncLog(Tag + message.substring(start, message.length()));
                    DebugLog.d(Tag + message.substring(start, message.length()));
                }
            }
        } else {
            // Short messages go to the debug log only, not to the sync log.
            DebugLog.d(Tag + message);
        }
    }

    long getBindId() {
        return ProtocolUtils.getInstance().getBindId();
    }

    void showMessage(Object object){
        ProtocolUtils.getInstance().showMessage(object, MessageType.TYPE_COMMON);
    }

}
