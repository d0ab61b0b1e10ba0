/*
 * Callbacks delivering a BindDeviceListBean, or an error code with message; same shape as
 * MiaoUserDeviceListListener.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.model.BindDeviceListBean;

public interface MiaoUserDeviceFuncitonListListener {

    void onUserDeviceListResponse(BindDeviceListBean listBean);
    void onError(int code, String errMsg);
}
