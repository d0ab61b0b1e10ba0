package cn.galvilio.icdevicemanager.model.data;

/**
 * 坐标数据. ICDeviceManager hands it to onReceiveCoordData; no worker of this SDK produces it yet.
 */
public class ICCoordData {
}
