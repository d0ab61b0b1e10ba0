/*
 * Tells which kind of object a Callback's data field carries.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 回调数据的类型
 */
public enum CallbackMode {
    BIND_RESULT, SPORTS_DATA, SLEEP_DATA, HEART_RATE
}
