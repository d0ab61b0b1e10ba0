/*
 * Whether the band is entering or leaving camera mode.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 拍照状态
 */
public enum TakePhotoMode {
    EXIT, ENTER
}
