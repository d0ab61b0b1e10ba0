/*
 * Pairs one service string with the list of characteristic models found under it, as an upload
 * result.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import java.util.List;

/// 服务下发现的特征
public class ICBleUScanCharacteristicModel extends ICBleUBaseModel {
    public String service;
    public List<ICBleCharacteristicModel> characteristics;
}
