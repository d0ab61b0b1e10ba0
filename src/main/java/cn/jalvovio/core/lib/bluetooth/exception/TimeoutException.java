/*
 * Reports a timeout by passing code 1 and a fixed message to BleException.
 */
package cn.jalvovio.core.lib.bluetooth.exception;

/**
 * describe：超时异常
 *
 */
public class TimeoutException extends BleException {

    public TimeoutException() {
        super(1, "Timeout Exception Occurred! ");
    }
}
