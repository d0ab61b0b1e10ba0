/*
 * A factory reset clears either only the settings or everything.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 恢复出厂的方式
 */
public enum ResetMode {
    RESET_SETTINGS, RESET_ALL
}
