/*
 * Contract for driving a BLE ECG recorder: init, addWatcher, setSurfaceView and stopSampling
 * return the connection so calls can be chained, while the other calls return nothing except
 * readStepCount, which returns an int.
 */
package com.cynenix.micms.interfaces;

import android.content.Context;
import android.view.SurfaceView;

/**
 * BLE心电记录仪的连接与控制
 */
public interface IBLEConnection {

    IBLEConnection init(Context context, ConnectCallBack callBack);

    IBLEConnection addWatcher(IBLEWatcher watcher);

    IBLEConnection setSurfaceView(SurfaceView surfaceView);

    void connect(String address);

    void enableAbnormalShow(String userFlag);

    void queryDeviceState();

    void readRSSI();

    void readBattery();

    void readDeviceInfo();

    int readStepCount();

    void startSampling();

    void showAbNormalEcg();

    IBLEConnection stopSampling();

    void clearAbNormalEcg(String flag, String address);

    void disConnect();

    void unBindService();
}
