package com.briririo.blesdk.business.natives;

/**
 *   本地BLE解析类
 */
public class NativeBleParseHelper {

    static {
        // The native library loads when the class is first used; a missing library throws
        // UnsatisfiedLinkError at that point.
        System.loadLibrary("blesdk");
    }

    /**
     * ble返回数据校验
     * @param content       校验数据
     * @return              是否是有效数据
     */
    public synchronized boolean checkResult(String content) {
        // Each public wrapper is synchronized on this instance, so calls into the native code
        // never run in parallel through one helper.
        return check(content);
    }

    /**
     * ble返回数据分析
     * @param content           返回数据
     * @param lastMeasureTime   上次测量的时间戳
     * @param token             获取参数时带入的token（auth_code）
     * @return                  解析结果
     */
    public synchronized Object parseData(String content, String lastMeasureTime, String token) {
        // lastMeasureTime and token are passed through to the native code unchanged; the type of
        // the returned object is decided there.
        return parseFromBle(content, lastMeasureTime, token);
    }

    /**
     * Same lock as the other wrappers; delegates weight and unit conversion to the native code.
     */
    public synchronized String parseFatUnitResult(String strWeight, String weightUnit) {
        return parseFatAndUnit(strWeight, weightUnit);
    }

    /**
     * ble返回数据校验
     * @param content       校验数据
     * @return              是否是有效数据
     */
    private native boolean check(String content);

    /**
     * ble返回数据分析
     * @param content           返回数据
     * @param lastMeasureTime   上次测量的时间戳
     * @param token             获取参数时带入的token（auth_code）
     * @return                  解析结果
     */
    private native Object parseFromBle(String content, String lastMeasureTime, String token);

    /**
     * 解析体重数据
     * @param weight            体重值
     * @param weightUnit        返回的单位(默认单位为UNIT_KG)
     */
    private native String parseFatAndUnit(String weight, String weightUnit);
}
