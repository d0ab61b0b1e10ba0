package com.ixlevia.ble.callback;

/**
 * Notification subscribe listener
 *
 */
public abstract class OnSubscribeListener {

    /**
     * subscribe success
     */
    public void onSubscribeSuccess() {

    }

    /**
     * subscribe failed
     */
    public void onSubscribeFaild() {

    }

    /**
     * the device notified a new value of the characteristic
     *
     * @param data value
     */
    public abstract void onReceiveData(byte[] data);
}
