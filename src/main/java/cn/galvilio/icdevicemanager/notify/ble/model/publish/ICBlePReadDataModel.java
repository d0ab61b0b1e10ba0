/*
 * Names the service and characteristic whose value should be read.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/// 读数据
public class ICBlePReadDataModel extends ICBlePBaseModel {
    public String service;
    public String characteristic;
}
