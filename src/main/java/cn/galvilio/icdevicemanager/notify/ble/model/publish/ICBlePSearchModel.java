package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/// 按 mac 地址搜索设备
public class ICBlePSearchModel extends ICBlePBaseModel {
    /**
     * The one address the search looks for.
     */
    public String macAddr;
}
