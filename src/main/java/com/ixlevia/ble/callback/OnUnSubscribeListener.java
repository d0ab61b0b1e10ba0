package com.ixlevia.ble.callback;

/**
 * Notification unsubscribe listener
 *
 */
public abstract class OnUnSubscribeListener {

    /**
     * unsubscribe success
     */
    public void onUnSubscribeSuccess() {

    }

    /**
     * unsubscribe failed
     */
    public void onUnSubscribeFaild() {

    }
}
