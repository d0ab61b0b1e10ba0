/*
 * Holds the list of discovered service strings, on top of ICBleUBaseModel.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import java.util.List;

/// 发现的服务
public class ICBleUScanServiceModel extends ICBleUBaseModel {
    public List<String> services;
}
