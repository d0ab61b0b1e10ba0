/*
 * A callback interface that receives one ICScanDeviceInfo for each scan result.
 */
package cn.galvilio.icdevicemanager.callback;

import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;

/**
 * 扫描结果回调, 在主线程调用
 */
public interface ICScanDeviceDelegate {
    void onScanResult(ICScanDeviceInfo deviceInfo);
}
