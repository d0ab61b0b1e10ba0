/*
 * Reports a notify-setting result: the service and characteristic it concerned, and whether
 * notification was enabled.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/// 设置通知的结果
public class ICBleUSetNotifyModel extends ICBleUBaseModel {
    public String service;
    public ICBleCharacteristicModel characteristic;
    public boolean enable;
}
