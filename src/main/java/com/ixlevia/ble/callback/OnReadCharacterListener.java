package com.ixlevia.ble.callback;

/**
 * Characteristic read listener
 *
 */
public abstract class OnReadCharacterListener {

    /**
     * read success
     *
     * @param data value read
     */
    public abstract void onReadSuccess(byte[] data);

    /**
     * read failed
     */
    public void onReadFaild() {

    }
}
