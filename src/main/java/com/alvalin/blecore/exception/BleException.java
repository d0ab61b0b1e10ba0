/*
 * Base checked exception of the BLE code, carrying only a message.
 */
package com.alvalin.blecore.exception;

public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
