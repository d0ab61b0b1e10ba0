/*
 * Holds the tag that the firmware code passes with each DFULog message.
 */
package com.solmeza.multi.dfu.firmware;

public class FirmwareConstants {

    /**
     * log
     */
    public static final String LOG_TAG = "FIRMWARE_LOG";
}
