/*
 * Holds device name strings as public static constants.
 */
package cn.jalvovio.core.lib.bluetooth.device.kangtaiBP;

public class Constants {
    public static final String CMS50EW = "CMS50EW";//康泰C
    public static final String CMS50EW1 = "SpO201";//康泰D
    public static final String CONTEC08A = "NIBP010095";//康泰C血压
    public static final String CONTEC08A1 = "NIBP031217";//康泰D血压
    /**
     * Same text as CONTEC08A1, typed Object; DEVICE_NAME1 below likewise repeats CONTEC08A.
     */
    public static final Object DEVICE_NAME2 = "NIBP031217";
    public static final Object DEVICE_NAME1 = "NIBP010095";//康泰C
}
