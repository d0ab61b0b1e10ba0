/*
 * Static bridge to the native leyu library, loaded at class initialization.
 */
package com.norribex.leyulib;

public class leyuSDK {
    static {
        System.loadLibrary("leyu");
    }
    public static native void LeYuData(byte[] buff);

    public static native void LeYuDataCallback(LeYuDataCallback meterDataCallback);
}
