/*
 * Plain upload model for one scanned BLE device: identifier, advertised services, type and subtype
 * codes, broadcast name, MAC address, signal strength, communication type and the manfactureData
 * bytes.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

public class ICBleUScanDeviceModel extends ICBleUBaseModel {
    public String identifier;
    public List<String> services;
    public int deviceSubType;

    public String broadcastName;
    public int subType;
    public ICConstant.ICDeviceType type;
    public String macAddr;
    /**
     * Boxed Integer, so it can be null when no signal strength was set.
     */
    public Integer rssi;

    public ICConstant.ICDeviceCommunicationType communication_type;
    public byte[] manfactureData;
}
