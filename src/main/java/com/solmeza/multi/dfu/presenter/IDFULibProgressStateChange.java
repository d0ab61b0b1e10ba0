/*
 * Marks the start, end and state changes of a DFU run; the start call takes a timeout listener.
 */
package com.solmeza.multi.dfu.presenter;

public interface IDFULibProgressStateChange {

    void onStart(DFULibProgressStateChangePresenter.IDFULibProgressStateTimeOutListener listener);

    void onEnd();

    void onStateChange();
}
