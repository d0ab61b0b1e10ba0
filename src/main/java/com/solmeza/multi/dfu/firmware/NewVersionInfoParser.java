/*
 * Turns the version-check JSON reply into a CheckNewVersionResponse through GsonUtil, logging the
 * raw text first.
 */
package com.solmeza.multi.dfu.firmware;

import com.solmeza.multi.dfu.utils.DFULog;
import com.solmeza.multi.util.GsonUtil;

/**
 * 查询新版本 返回json数据解析器
 */
class NewVersionInfoParser {

    static CheckNewVersionResponse parse(String result) {

        DFULog.i(FirmwareConstants.LOG_TAG, result);

        try {
            // 利用 Gson 解析返回数据
            return GsonUtil.analysisJsonToObject(result, CheckNewVersionResponse.class);
        } catch (Exception e) {
            DFULog.e(FirmwareConstants.LOG_TAG, e.toString());
        }

        // Reached only when parsing throws, so callers must handle a null result.
        return null;
    }
}
