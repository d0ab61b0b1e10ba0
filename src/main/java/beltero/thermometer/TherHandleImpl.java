/*
 * Parses thermometer frames. A frame that the native history check recognises skips the general
 * check; any other frame must pass checkResult. The parsed bean's type then picks the event, and
 * the remaining methods return reply frames built by the native helper.
 */
package beltero.thermometer;

import com.briririo.blesdk.business.BaseParser;
import com.briririo.blesdk.business.bean.CommonSetBean;
import com.briririo.blesdk.business.bean.TherConnectBean;
import com.briririo.blesdk.business.bean.TherHistoryBean;
import com.briririo.blesdk.business.bean.TherRealTimeBean;
import com.briririo.blesdk.business.interf.IParseBack;
import com.briririo.blesdk.business.interf.TherHandle;
import com.briririo.blesdk.business.natives.TherParseHelper;
import com.briririo.blesdk.common.ParseStateCode;

/**
 * 体温计解析：S11 指令与 S15 历史指令分别由本地库校验，解析结果按类型分发事件
 */
public class TherHandleImpl extends BaseParser implements TherHandle {

    private final TherParseHelper nativeHelper = new TherParseHelper();

    @Override
    public TherHandle initIParseBack(IParseBack parseCallback) {
        this.parseCallback = parseCallback;
        return this;
    }

    @Override
    public TherHandle parseFromBle(String content) {
        // Order matters: the history check runs first, so history frames reach parseData without
        // the general check. Every other frame that fails the check is dispatched as
        // BS_ERROR_CHECK.
        if (!isHistroyCmd(content) && !nativeHelper.checkResult(content)) {
            dispatchResult(ParseStateCode.BS_ERROR_CHECK, content);
            return this;
        }
        // Only the four bean types below are dispatched. Any other result, null included, sends
        // nothing.
        Object result = nativeHelper.parseData(content);
        if (result instanceof TherConnectBean) {
            dispatchResult(ParseStateCode.BS_PARSE_CONNECT, result);
        } else if (result instanceof TherRealTimeBean) {
            dispatchResult(ParseStateCode.BS_TH_PARSE_RTEMP, result);
        } else if (result instanceof TherHistoryBean) {
            dispatchResult(ParseStateCode.BS_TH_PARSE_HTEMP, result);
        } else if (result instanceof CommonSetBean) {
            dispatchResult(ParseStateCode.BS_TH_PARSE_COMMON_SET, result);
        }
        return this;
    }

    @Override
    public String parseAlert(String isNormal) {
        return nativeHelper.alertResult(isNormal);
    }

    @Override
    public String parseHisRate(int isSuccess) {
        // The flag is turned into lowercase hex text (1 → "1", 10 → "a") and padded with padLeft
        // to width 1.
        return nativeHelper.setHisRateResult(padLeft(Integer.toHexString(isSuccess), 1));
    }

    @Override
    public String parseTimeSync() {
        return nativeHelper.syncTimeResult();
    }

    @Override
    public boolean isHistroyCmd(String content) {
        // parseFromBle also calls this, which exempts history frames from the general check.
        return nativeHelper.checkHistoryResult(content);
    }
}
