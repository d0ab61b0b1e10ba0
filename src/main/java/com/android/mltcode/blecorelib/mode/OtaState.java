/*
 * NEWEST means no update is needed, NEW_VERSION that one is available, FAIL that the check failed.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 固件版本检查的结果
 */
public enum OtaState {
    NEWEST, NEW_VERSION, FAIL
}
