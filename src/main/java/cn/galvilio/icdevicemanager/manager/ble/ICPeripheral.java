package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * What ICBleHandler keeps of a device it has seen: the advertised facts, and its link.
 */
public class ICPeripheral {
    public String identifier;
    public String macAddr;
    public String broadcastName;
    public List<String> services;
    public ICConstant.ICDeviceType deviceType;
    public ICConstant.ICDeviceCommunicationType communication_type;
    public int subType;
    public int deviceSubType;
    public BluetoothDevice peripheral;
    public BluetoothGatt gatt;
    /**
     * A peripheral created from a scan counts as disconnected until a connect changes its state.
     */
    public ICConstant.ICDeviceConnectState connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
    public int lastConnectTime;     // seconds
}
