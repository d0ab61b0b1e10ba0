/*
 * Holds bytes received from a characteristic, together with its service and characteristic.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/// 读到或通知上来的数据
public class ICBleUReadDataModel extends ICBleUBaseModel {
    public String service;
    public ICBleCharacteristicModel characteristic;
    public byte[] data;
}
