/*
 * Connection failure whose message is built from its numeric code, for example code 3 gives
 * "connect error 3".
 */
package com.alvalin.blecore.exception;

public class ConnectException extends BleException {
    public ConnectException(int code) {
        super("connect error " + code);
    }
}
