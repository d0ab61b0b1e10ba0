package com.landicorp.lklB3;

/**
 * Stand-in for the Landi B3 band SDK's (no registry serves it) connection listener: (true, 1) connected and the
 * band's records read; (false, code) the link failed (0) or the band did not answer (2).
 */
public interface BluetoothConnectListener {
    void isConnected(boolean connected, int code);
}
