/*
 * Receives each item the band reports, wrapped in a Callback, or a failure reason.
 */
package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.manager.Callback;

/**
 * 手环上报的数据
 */
public interface BleDataListener {
    void onDataCallback(Callback callback);

    void onCallbackFailure(String reason);
}
