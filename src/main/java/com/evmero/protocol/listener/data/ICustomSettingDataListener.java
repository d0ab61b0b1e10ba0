/*
 * Callback that receives the device's personal settings as one CustomSettingData.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.settings.CustomSettingData;

/**
 * 个性化设置（确认密码后设备返回）
 */
public interface ICustomSettingDataListener {
    void OnSettingDataChange(CustomSettingData customSettingData);
}
