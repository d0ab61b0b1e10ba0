/*
 * On/off setting; by declared order OFF has ordinal 0 and ON has ordinal 1.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 开关
 */
public enum SwithMode {
    OFF, ON
}
