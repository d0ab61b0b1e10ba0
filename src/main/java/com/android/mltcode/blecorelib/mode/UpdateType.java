/*
 * Chooses firmware or UI resources when checking for an OTA update.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 升级的类型
 */
public enum UpdateType {
    FIRMWARE, UI
}
