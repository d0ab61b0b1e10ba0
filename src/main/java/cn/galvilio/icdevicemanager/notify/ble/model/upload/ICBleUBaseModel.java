/*
 * Base type for ble result models; it also defines the characteristic property flags.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/// ble 上报数据模型的基类
public class ICBleUBaseModel {

    /// 特征的属性, 按位组合
    public enum ICBleCharacteristicProperty {
        /**
         * Each flag is a separate bit, so a property int combines flags with OR and is tested with
         * AND. UnSupport is zero and sets no bit.
         */
        ICBleCharacteristicPropertyUnSupport(0),
        ICBleCharacteristicPropertyRead(1),
        ICBleCharacteristicPropertyWrite(1 << 1),
        ICBleCharacteristicPropertyWriteWithoutResponse(1 << 2),
        ICBleCharacteristicPropertyNotify(1 << 3);

        private final int value;

        ICBleCharacteristicProperty(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
