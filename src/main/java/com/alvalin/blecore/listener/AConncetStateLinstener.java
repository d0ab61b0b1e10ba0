package com.alvalin.blecore.listener;

/**
 * Every GATT connection state change, with its status.
 */
public abstract class AConncetStateLinstener implements IBaseListener {
    /**
     * Order is (status, newState), as DeviceListener passes it.
     */
    public abstract void onConnectionStateChange(int status, int newState);
}
