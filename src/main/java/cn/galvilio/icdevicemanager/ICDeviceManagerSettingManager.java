/*
 * Interface for sending settings to a connected device: kitchen-scale nutrition entries and units,
 * ruler body part, mode and unit, scale unit, a target weight and tare removal. Each call names
 * the target device and hands back a result code through ICSettingCallback.
 */
package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

public interface ICDeviceManagerSettingManager {
    void setNutritionFacts(ICDevice device, ICConstant.ICKitchenScaleNutritionFactType type, Integer weight, ICSettingCallback callback);

    void setKitchenScaleUnit(ICDevice device, ICConstant.ICKitchenScaleUnit unit, ICSettingCallback callback);

    void setRulerBodyPartsType(ICDevice device, ICConstant.ICRulerBodyPartsType bodyPartsType, ICSettingCallback callback);

    void setRulerMeasureMode(ICDevice device, ICConstant.ICRulerMeasureMode mode, ICSettingCallback callback);

    void setScaleUnit(ICDevice device, ICConstant.ICWeightUnit unit, ICSettingCallback callback);

    void setRulerUnit(ICDevice device, ICConstant.ICRulerUnit unit, ICSettingCallback callback);

    void setWeight(ICDevice device, Integer weight, ICSettingCallback callback);

    void deleteTareWeight(ICDevice device, ICSettingCallback callback);

    /**
     * Single-method callback that receives the ICSettingCallBackCode of one setting request.
     */
    interface ICSettingCallback{
        void onCallBack(ICConstant.ICSettingCallBackCode code);
    }
}
