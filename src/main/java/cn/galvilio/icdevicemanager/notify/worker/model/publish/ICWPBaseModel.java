package cn.galvilio.icdevicemanager.notify.worker.model.publish;

/// worker 请求数据模型的基类
public class ICWPBaseModel {
}
