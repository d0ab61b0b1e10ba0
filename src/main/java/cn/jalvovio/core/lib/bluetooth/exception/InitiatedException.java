/*
 * Signals an initialization failure by passing code 101 and a fixed message to BleException.
 */
package cn.jalvovio.core.lib.bluetooth.exception;

/**
 * describe： 初始化异常
 *
 */
public class InitiatedException extends BleException {

    public InitiatedException() {
        super(101, "Initiated Exception Occurred! ");
    }
}
