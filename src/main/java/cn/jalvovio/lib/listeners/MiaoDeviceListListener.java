/*
 * Callbacks delivering a paged DeviceListBean, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.model.DeviceListBean;

public interface MiaoDeviceListListener {

    void onDeviceLisResponse(DeviceListBean listBean);
    void onError(int code, String errMsg);
}
