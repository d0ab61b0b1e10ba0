/*
 * Callbacks delivering an ArrayList of DeviceTypeBean entries, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.model.DeviceTypeBean;

import java.util.ArrayList;

public interface MiaoDeviceTypeListener {

    void onDeviceTyapeResponse(ArrayList<DeviceTypeBean> deviceTypeBeans);
    void onError(int code, String errMsg);
}
