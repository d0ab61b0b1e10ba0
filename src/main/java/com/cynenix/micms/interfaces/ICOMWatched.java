/*
 * Subject that registers ICOMWatcher instances and pushes byte arrays to them.
 */
package com.cynenix.micms.interfaces;

/**
 * 串口数据被观察者
 */
public interface ICOMWatched {

    void addWatcher(ICOMWatcher watcher);

    void removeWatcher(ICOMWatcher watcher);

    void notifyWatchers(byte[] result);
}
