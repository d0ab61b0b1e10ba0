/*
 * Routes a finished data transfer from the scale to the matching static parser, chosen by its
 * numeric command id. Each parsed object is logged through printObject() and then returned to the
 * caller as a plain Object. Callers cast it by command id: HistoryRecord, ScaleLogEntity or
 * VersionPowerInfo.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;
import com.zalsarel.lib.core.utils.Trace;

public class ResponseParser {
    /**
     * 数据传输完成
     * 
     * @param commandId 数据报id
     * @param receiveData 协议包数据
     * @return 解析的数据对象
     */
    public static Object postDataTransferComplete(int commandId, byte[] receiveData,
            BaseAppResponseV2.ResponseCommandType commandType) {
        // A command id with no matching case falls through to the null return below.
        switch (commandId) {
            case 0x1001:// 称用户数据传输完成
                HistoryRecord history = HistoryRecordResponse.parserFromRequestData(receiveData);
                printObject(history);
                return history;
            case 0x1021:// log
                // Only the log parse is wrapped in a try, so any exception it throws, such as from
                // a short array, becomes a null result instead of propagating.
                try {
                    ScaleLogEntity scaleLogEntity = ScaleLogResponse.parserFromRequestData(receiveData);
                    printObject(scaleLogEntity);
                    return scaleLogEntity;
                } catch (Exception e) {
                    return null;
                }
            case 0x1031:// 版本和电量信息
                VersionPowerInfo versionPowerInfo = VersionInfoResponse.parserFromRequestData(receiveData);
                printObject(versionPowerInfo);
                return versionPowerInfo;
        }
        return null;
    }

    /**
     * Logs the object's toString() at info level, or an error line when a parser returned null.
     */
    private static void printObject(Object object) {
        if (object != null) {
            Trace.i("received obj: \n" + object.toString());
        } else {
            Trace.e("received obj = null!");
        }
    }
}
