/*
 * Setting request aimed at one device: the code says which setting to change, and model carries
 * the value. The class has no factory, so callers assign the public fields directly.
 */
package cn.galvilio.icdevicemanager.notify.setting;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

public class ICSettingPublishEvent extends ICBaseEvent {
    public ICSettingPublishEvent.ICSettingPublishCode type;
    public ICDevice device;
    /**
     * Value for the chosen setting; its actual type depends on the code and is not checked here.
     */
    public Object model;

    public enum ICSettingPublishCode {
        ICSettingPublishCodeSetScaleUnit,
        ICSettingPublishCodeSetRulerUnit,
        ICSettingPublishCodeSetRulerMode,
        ICSettingPublishCodeSetRulerBodyPartsType,
        ICSettingPublishCodeSetKitchenScaleUnit,
        ICSettingPublishCodeSetKitchenScaleWeight,
        ICSettingPublishCodeSetKitchenScalePowerOff,
        ICSettingPublishCodeSetKitchenScaleCMD,
        ICSettingPublishCodeSetKitchenScaleTareWeight;
    }
}
