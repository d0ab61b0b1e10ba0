/*
 * Pairs a Bluetooth device by reflection: createBond looks up a public no-argument createBond
 * method on the given class and calls it on the device.
 */
package com.brarivik.s_ecg_module.utils;

import com.brarivik.base_module.utils.LogUtil;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class ClsUtils {

    private static final String TAG = "ClsUtils";

    /*
     * Executa e emparelha com um dispositivo bluetooth (acesso via Método de Reflexão)
     */
    public static boolean createBond(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        // A null result is reported as false; lookup or call failures propagate to the caller.
        if(returnValue != null) {
            LogUtil.v(TAG, "创建配对:" +returnValue);
            return returnValue;
        }else {
            return false;
        }
    }
}
