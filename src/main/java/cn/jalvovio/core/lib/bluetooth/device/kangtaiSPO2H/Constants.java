/*
 * Device name strings kept as public static constants; CONTEC08A, CONTEC08A1 and the DEVICE_NAME
 * pair share names with kangtaiBP's Constants but hold different values.
 */
package cn.jalvovio.core.lib.bluetooth.device.kangtaiSPO2H;

public class Constants {
    public static final String CMS50EW = "CMS50EW";//康泰C
    public static final String CMS50EW1 = "SpO201";//康泰D

    public static final String CMS50D = "SpO208";

    public static final String SP10W = "PULM";
    public static final String CONTEC08A = "CONTEC08A";
    public static final String CONTEC08A1 = "NIBP03";

    public static final String CMSSXT = "BG01";

    /**
     * Object-typed repeats of CMS50EW and CMS50EW1.
     */
    public static final Object DEVICE_NAME1 = "CMS50EW";
    public static final Object DEVICE_NAME2 = "SpO201";
}
