/*
 * Wraps a single ICConstant.ICBleState value in an upload model.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/// 手机蓝牙状态
public class ICBleUStateModel extends ICBleUBaseModel {
    public ICConstant.ICBleState state;
}
