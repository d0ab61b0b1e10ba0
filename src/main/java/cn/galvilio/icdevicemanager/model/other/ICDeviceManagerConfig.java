package cn.galvilio.icdevicemanager.model.other;

import android.content.Context;

/**
 * SDK 初始化配置
 */
public class ICDeviceManagerConfig {
    public Context context; // application context
    /**
     * Defaults to false, so no fixed impedance is used unless set.
     */
    public boolean is_fill_adc; // 秤没有测到阻抗时用固定阻抗计算身体成分
}
