/*
 * So SPORT has ordinal 1, SLEEP 2 and HEARTRATE 3, while ALL, at ordinal 0, maps to 255.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 同步数据的类型，序号即协议中的类型，ALL 为 255
 */
public enum SyncDataMode {
    ALL, SPORT, SLEEP, HEARTRATE
}
