/*
 * Names a characteristic and whether its notifications are switched on or off.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/// 设置通知
public class ICBlePSetNotifyModel extends ICBlePBaseModel {
    public String service;
    public String characteristic;
    public boolean enable;
}
