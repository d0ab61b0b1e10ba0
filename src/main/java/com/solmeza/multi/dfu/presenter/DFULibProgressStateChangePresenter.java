/*
 * Keeps one timeout task id: restartWait stops the previous task before starting a new one,
 * onStateChange restarts it only while a listener is set, and onEnd stops it and clears the
 * listener so later state changes do nothing. onStart must come first, since it sets the listener
 * that onStateChange checks.
 */
package com.solmeza.multi.dfu.presenter;

import com.solmeza.multi.dfu.utils.DFULog;
import com.solmeza.multi.util.TimeOutTaskManager;

/**
 * Watchdog over the Nordic DFU library: every state change restarts the wait, and when the library
 * stays silent for NO_RESPONSE_TIMEOUT_MS the listener hears onTimeOut once.
 */
public class DFULibProgressStateChangePresenter implements IDFULibProgressStateChange {

    public interface IDFULibProgressStateTimeOutListener {
        void onTimeOut();
    }

    private static final long NO_RESPONSE_TIMEOUT_MS = 60 * 1000;

    private IDFULibProgressStateTimeOutListener mListener;
    /**
     * -1 until the first task has started.
     */
    private int mTaskId = -1;

    @Override
    public void onStart(IDFULibProgressStateTimeOutListener listener) {
        mListener = listener;
        restartWait();
    }

    @Override
    public void onEnd() {
        TimeOutTaskManager.stopTask(mTaskId);
        mListener = null;
    }

    @Override
    public void onStateChange() {
        if (mListener != null) {
            restartWait();
        }
    }

    private void restartWait() {
        TimeOutTaskManager.stopTask(mTaskId);
        mTaskId = TimeOutTaskManager.startTask(new TimeOutTaskManager.ITimeOut() {
            @Override
            public void onTimeOut() {
                DFULog.e("IDO_BLE_DFU", "[DFULibProgressStateChangePresenter] no response from dfu lib");
                // The listener is cleared before it is called, so onStateChange ignores any
                // further changes until the next onStart.
                IDFULibProgressStateTimeOutListener listener = mListener;
                mListener = null;
                if (listener != null) {
                    listener.onTimeOut();
                }
            }
        }, NO_RESPONSE_TIMEOUT_MS);
    }
}
