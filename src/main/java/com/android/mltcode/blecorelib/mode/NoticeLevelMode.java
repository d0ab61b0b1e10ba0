/*
 * Reminder strength in three steps, from LOW through MIDDLE to HIGH.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 提醒强度
 */
public enum NoticeLevelMode {
    LOW, MIDDLE, HIGH
}
