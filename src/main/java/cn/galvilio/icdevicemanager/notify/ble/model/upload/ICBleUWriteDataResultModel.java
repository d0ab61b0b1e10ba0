/*
 * Names the service and characteristic that a data write went to, as an upload result.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/// 写数据的结果
public class ICBleUWriteDataResultModel extends ICBleUBaseModel {
    public String service;
    public ICBleCharacteristicModel characteristic;
}
