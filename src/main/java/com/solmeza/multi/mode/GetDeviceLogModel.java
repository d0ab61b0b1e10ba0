/*
 * Sends one fixed command packet, asking the device to open its log, through the BleManager
 * singleton obtained when this object is built.
 */
package com.solmeza.multi.mode;

import com.solmeza.multi.ble.BleManager;

public class GetDeviceLogModel {
    private BleManager bleManager;

    public GetDeviceLogModel() {
        bleManager = BleManager.getInstance();
    }


    public void openLogModel() {
        // 20字节命令包，前两个字节为打开日志的命令头
        byte[] data = new byte[20];
        data[0] = 33;
        data[1] = 11;

        // Bytes 2 to 19 stay zero because Java zero-fills new arrays.
        bleManager.write(data);
    }
}
