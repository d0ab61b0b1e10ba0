/*
 * Callback interface that ICOMWatched subjects push byte arrays to.
 */
package com.cynenix.micms.interfaces;

/**
 * 串口数据观察者：收到一帧校验通过的数据
 */
public interface ICOMWatcher {

    void update(byte[] data);
}
