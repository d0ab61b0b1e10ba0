package com.sinocare.Impl;

/**
 * Stand-in for the Sinocare glucose SDK's (no registry serves it) data listener: a new result, a stored result
 * synchronised from the meter, the meter's state (1 insert a strip, 2 measuring, 4 switching off, 5 off).
 */
public interface SC_CurrentDataCallBack<T> {
    void onReceiveSucess(T data);

    void onReceiveSyncData(T data);

    void onStatusChange(int state);
}
