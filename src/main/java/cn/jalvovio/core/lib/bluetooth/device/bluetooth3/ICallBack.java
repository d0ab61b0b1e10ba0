/*
 * Argument-less, result-less callback; CallBack classes forward their call() to it.
 */
package cn.jalvovio.core.lib.bluetooth.device.bluetooth3;

public interface ICallBack {
    void call();
}
