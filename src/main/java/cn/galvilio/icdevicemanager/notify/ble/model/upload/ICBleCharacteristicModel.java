package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/// 特征: uuid 和 ICBleCharacteristicProperty 按位组合的属性
public class ICBleCharacteristicModel {
    public String characteristic;
    /**
     * Bit mask; test a flag with (property & flag.getValue()) != 0, e.g. 9 is Read and Notify.
     */
    public int property;
}
