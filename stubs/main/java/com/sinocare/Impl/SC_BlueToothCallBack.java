package com.sinocare.Impl;

/**
 * Stand-in for the Sinocare glucose SDK's (no registry serves it) connection feedback: 16 when the meter
 * accepted the link (handshake answered), another code when it did not.
 */
public interface SC_BlueToothCallBack {
    void onConnectFeedBack(int result);
}
