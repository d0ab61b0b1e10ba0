/*
 * Declares an empty public class with no fields or methods.
 */
package com.solmeza.multi.ble.paired;

public class PariredDeviceConnect {
}
