package com.bioland.interFace;

import cn.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Stand-in for the Bioland SDK's (no registry serves it) connection listener.
 */
public interface IBleConnectStatusListener {
    void onStartConnect();

    void onConnectFail();

    void onConnectSuccess(int code, BleGattProfile profile, String msg);

    void onDisConnected(String msg);
}
