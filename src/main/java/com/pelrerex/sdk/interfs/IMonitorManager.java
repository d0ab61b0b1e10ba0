/*
 * Extends the device manager with monitor requests: live data view, battery reading, raw data
 * modes, and collection start, stop and status.
 */
package com.pelrerex.sdk.interfs;

/**
 * 监测设备管理（CallbackData.CALLBACK_TYPE_MONITOR 起的回调类型）
 */
public interface IMonitorManager extends IDeviceManager {
    short METHOD_AUTO_START_SET = 2000;
    short METHOD_COLLECT_STATUS = 2002;
    short METHOD_COLLECT_START = 2003;
    short METHOD_COLLECT_STOP = 2004;
    short METHOD_ELECTR_GET = 2008;
    short METHOD_SYNC_DATA = 2013;
    short METHOD_SLEEP_STATUS = 2014;

    /**
     * Requests here take a timeout and report through the registered callbacks; some also have a
     * *Syn form that returns a boolean instead.
     */
    void realDataView(int timeout);

    boolean realDataViewSyn();

    void realDataStopView(int timeout);

    boolean realDataStopViewSyn();

    void electrGet(int timeout);

    void startSeeRawData(int mode);

    void stopSeeRawData(int mode);

    void collectStart(int timeout);

    boolean collectStartSyn();

    void collectStop(int timeout);

    boolean collectStopSyn();

    void collectStatusGet(int timeout);
}
