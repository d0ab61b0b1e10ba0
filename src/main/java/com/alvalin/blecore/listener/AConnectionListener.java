/*
 * Abstract base for connection events, including a hard-to-connect signal, failures with their
 * exception, and MTU changes with their status.
 */
package com.alvalin.blecore.listener;

import com.alvalin.blecore.exception.BleException;

/**
 * Connection events of the watch.
 */
public abstract class AConnectionListener implements IBaseListener {
    public abstract void onConnecting();

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onHardToConnect();

    public abstract void onConnectFailure(BleException exception);

    public abstract void onMtuChanged(int mtu, int status);
}
