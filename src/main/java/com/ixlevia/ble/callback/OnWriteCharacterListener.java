package com.ixlevia.ble.callback;

/**
 * Characteristic write listener
 *
 */
public abstract class OnWriteCharacterListener {

    /**
     * write success
     */
    public void onWriteSuccess() {

    }

    /**
     * write failed
     */
    public void onWriteFaild() {

    }
}
