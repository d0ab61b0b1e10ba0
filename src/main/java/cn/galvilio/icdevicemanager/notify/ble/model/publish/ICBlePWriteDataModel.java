/*
 * Holds one write request: the target service and characteristic, the bytes to send, and whether a
 * response is expected.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/// 写数据
public class ICBlePWriteDataModel extends ICBlePBaseModel {

    public enum ICBlePWriteDataType {
        ICBlePWriteDataTypeWriteWithResponse,
        ICBlePWriteDataTypeWriteWithoutResponse,
    }


    public ICBlePWriteDataType type;
    public String service;
    public String characteristic;
    public byte[] data;
}
