package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/// ble 请求数据模型的基类
public class ICBlePBaseModel {
}
