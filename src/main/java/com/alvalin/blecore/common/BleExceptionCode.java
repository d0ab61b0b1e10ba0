package com.alvalin.blecore.common;

/**
 * Codes carried by BleException.
 */
public class BleExceptionCode {
    /** No stored device, or one with an empty address. */
    public static final int CONNECT_ERROR_1 = 1;
    /** The remote device could not be created from the stored address. */
    public static final int CONNECT_ERROR_3 = 3;
}
