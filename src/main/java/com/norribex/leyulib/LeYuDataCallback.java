package com.norribex.leyulib;

/**
 * The payload type varies, so check it with instanceof before casting.
 */
public interface LeYuDataCallback {
    /**
     * 数据回调方法，数据包装为包装类的对象
     * @param obj 数据包装对象,可能是 LeYuDataLog,LeYuRealData,LeYuBattery...
     */
    void onData(Object obj);
}
