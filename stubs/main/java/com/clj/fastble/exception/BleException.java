/*
 * Stand-in for com.clj.fastble.exception.BleException of the FastBle library (not served): the failure that
 * BleGattCallback.onConnectFailure hands to its subclasses.
 */
package com.clj.fastble.exception;

public class BleException extends Exception {
}
