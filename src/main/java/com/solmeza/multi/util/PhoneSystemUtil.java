/*
 * Reports the phone's brand and model as given by android.os.Build.
 */
package com.solmeza.multi.util;

import android.os.Build;

public class PhoneSystemUtil {

    public static String getPhoneDeviceBrand() {
        return Build.BRAND;
    }

    public static String getPhoneSystemModel() {
        return Build.MODEL;
    }
}
