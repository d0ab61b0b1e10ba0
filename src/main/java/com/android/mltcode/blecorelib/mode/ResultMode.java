/*
 * The three outcomes the band can return for a request.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 手环返回的结果
 */
public enum ResultMode {
    SUCCESS, FAIL, WAIT
}
