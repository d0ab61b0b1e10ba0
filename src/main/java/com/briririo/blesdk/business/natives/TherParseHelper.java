/*
 * Wraps the native "thersdk" library for the thermometer. It covers command checks, parsing
 * incoming data, and building the hex replies for time sync, alert state and history receipt.
 * Every public method is synchronized and makes exactly one native call, so calls on the same
 * instance never overlap. The library loads once when the class is first initialized.
 */
package com.briririo.blesdk.business.natives;

/**
 * 体温计解析
 */
public class TherParseHelper {
    static {
        // Runs during class initialization, so if the library cannot be found the first use of the
        // class throws UnsatisfiedLinkError.
        System.loadLibrary("thersdk");
    }

    /**
     * S11指令校验
     * @param content       待校验数据
     * @return              结果
     */
    public synchronized boolean checkResult(String content) {
        return check(content);
    }

    /**
     * S11收到异步数据
     * @param content       返回数据
     * @return              结果解析
     */
    public synchronized Object parseData(String content) {
        return parseFromBle(content);
    }

    /**
     * S15收到指令时的校验
     */
    public synchronized boolean checkHistoryResult(String content) {
        return checkHistory(content);
    }

    /**
     * s15时间同步
     */
    public synchronized String syncTimeResult() {
        return syncTime();
    }

    /**
     * s15当前温度是否正常回复
     * @param isNormal      "0"表示正常
     * @return              需要写入的hex字符串
     */
    public synchronized String alertResult(String isNormal) {
        // Only the exact string "0" maps to "00"; anything else, including null, sends "FF".
        return setAlert("0".equals(isNormal) ? "00" : "FF");
    }

    /**
     * s15历史温度回复
     * @param isSuccess     isSuccess
     * @return              需要写入的hex字符串
     */
    public synchronized String setHisRateResult(String isSuccess) {
        // Passes the flag through as given, with no mapping, unlike alertResult.
        return setHisRate(isSuccess);
    }

    /**
     * 校验结果
     */
    private native boolean check(String content);

    /**
     * 结果解析
     */
    private native Object parseFromBle(String content);

    private native String syncTime();

    private native String setAlert(String content);

    private native String setHisRate(String content);

    private native boolean checkHistory(String content);
}
