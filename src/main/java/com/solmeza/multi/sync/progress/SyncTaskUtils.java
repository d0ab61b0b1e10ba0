/*
 * Reports whether the device supports the timeline feature, using function info read through
 * ProtocolUtils from the database.
 */
package com.solmeza.multi.sync.progress;

import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;

public class SyncTaskUtils {

    /**
     * 是否支持Timeline
     * @return true支持，false不支持
     */
    public static boolean isSupportTimeLine() {
        FunctionInfos functionInfos = ProtocolUtils.getInstance().getFunctionInfosByDb();
        if (functionInfos != null) {
            return functionInfos.isTimeLine();
        }

        // No stored function info counts as unsupported.
        return false;
    }
}
