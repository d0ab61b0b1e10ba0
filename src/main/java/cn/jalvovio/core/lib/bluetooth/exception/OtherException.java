/*
 * Wraps a caller-supplied description as a BleException with code 301.
 */
package cn.jalvovio.core.lib.bluetooth.exception;

/**
 * describe： 其他异常
 *
 */
public class OtherException extends BleException {
    public OtherException(String description) {
        super(301, description);
    }
}
