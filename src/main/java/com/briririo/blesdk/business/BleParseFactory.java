/*
 * Hands out one shared scale parser (HandleImpl) and one shared thermometer parser
 * (TherHandleImpl). Each is built lazily on first request, with a check inside a lock on the
 * class. clearCache drops both references, so the next getter call builds a fresh instance.
 * Callers still holding an old reference keep using that old object.
 */
package com.briririo.blesdk.business;

import com.briririo.blesdk.business.interf.IHandle;
import com.briririo.blesdk.business.interf.TherHandle;

import beltero.scale.HandleImpl;
import beltero.thermometer.TherHandleImpl;

public class BleParseFactory {
    private static IHandle handle;
    private static TherHandle therhandle;

    /**
     * 获取蓝牙体脂秤Parse实例
     */
    public static IHandle getHandle() {
        if (handle == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (BleParseFactory.class) {
                if (handle == null) {
                    handle = new HandleImpl();
                }
            }
        }
        return handle;
    }

    /**
     * 获取蓝牙体温计Parse实例
     */
    public static TherHandle getTherHandle() {
        if (therhandle == null) {
            synchronized (BleParseFactory.class) {
                if (therhandle == null) {
                    therhandle = new TherHandleImpl();
                }
            }
        }
        return therhandle;
    }

    /**
     * 主动清除缓存
     */
    public static void clearCache() {
        // Only clears the static references; the next getHandle or getTherHandle call creates a
        // new object.
        if (handle != null) {
            handle = null;
        }
        if (therhandle != null) {
            therhandle = null;
        }
    }
}
