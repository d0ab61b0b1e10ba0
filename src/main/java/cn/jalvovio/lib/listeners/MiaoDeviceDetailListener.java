/*
 * Callbacks delivering one DeviceDetailBean, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.model.DeviceDetailBean;

public interface MiaoDeviceDetailListener {

    void onDeviceDelResponse(DeviceDetailBean detailBean);
    void onError(int code, String errMsg);
}
