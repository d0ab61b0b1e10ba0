/*
 * Checked exception that carries either a message or an integer error code; getError returns 0
 * when it was built from a message.
 */
package com.zalsarel.lib.core.exception;

public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }

    private int mError;

    public BleException(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }

    private static final long serialVersionUID = 1L;
}
