/*
 * Carries one signal-strength value, the rssi integer, on top of ICBleUBaseModel.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/// 信号强度
public class ICBleUReadRSSIModel extends ICBleUBaseModel {
    public int rssi;
}
